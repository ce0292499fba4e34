/*
 * Checks that SpriterDrawer draws one frame of the shipped snake animation with each object's
 * texture placed around that object's pivot, without a real GL context. Before the class runs, the
 * Gdx app, graphics, files and GL globals are saved and replaced with proxies from plain, and
 * afterwards the saved originals are put back. The Files proxy hands out AssetHandle instances
 * that read from src/main/assets, and a RecordingBatch keeps the texture and a copy of the
 * vertices of each draw call. The test then works back from the recorded corners to each object's
 * pivot, width and height and compares them with what AnimationPlayer reports for the same frame.
 */
package com.raldavik.mkenin.runner.gdxspriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.raldavik.mkenin.runner.spriter.AnimationPlayer;
import com.raldavik.mkenin.runner.spriter.SpriterData;
import com.raldavik.mkenin.runner.spriter.SpriterParser;
import com.raldavik.mkenin.runner.spriter.Timeline;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class SpriterDrawerTest {
  /**
   * The Gdx globals as they were before setUpGdx; tearDownGdx restores them so later tests in the
   * same JVM see the originals.
   */
  static Application app;
  static Graphics graphics;
  static Files files;
  static GL20 gl;

  /** An internal file of src/main/assets, as the game's Files would give it. */
  static class AssetHandle extends FileHandle {
    AssetHandle(String path) {
      // The File keeps the path relative to the assets folder, so file() gives the relative path
      // that SpriterPlayer.setFolder receives.
      super(new File(path), Files.FileType.Internal);
    }

    @Override
    public InputStream read() {
      try {
        // file is FileHandle's own field holding the File from the constructor; the path resolves
        // against the working directory, so the tests must run from the module root.
        return new FileInputStream(new File("src/main/assets", file.getPath()));
      } catch (FileNotFoundException e) {
        throw new RuntimeException(e);
      }
    }
  }

  /** Answers every call with 0, false or null; only creating and compiling GL objects succeeds. */
  static <T> T plain(Class<T> type) {
    // Every interface method ends in this handler, with args holding the call's arguments.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
      String name = method.getName();
      // Files.internal returns an AssetHandle, so Gdx.files.internal reads the source assets.
      if (name.equals("internal")) return new AssetHandle((String) args[0]);
      // Shader and program status queries write 1 only for compile and link status, so the
      // ShaderProgram that a SpriteBatch builds counts as compiled and linked; every other queried
      // value is 0.
      if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
        int what = (Integer) args[1];
        ((IntBuffer) args[2]).put(0, what == GL20.GL_COMPILE_STATUS || what == GL20.GL_LINK_STATUS ? 1 : 0);
        return null;
      }
      Class<?> r = method.getReturnType();
      // glGen* and glCreate* calls give the handle 1, so created buffers, textures, shaders and
      // programs get a nonzero handle; every other int result is 0.
      if (r == int.class) return name.startsWith("glGen") || name.startsWith("glCreate") ? 1 : 0;
      if (r == boolean.class) return false;
      if (r == float.class) return 0f;
      if (r == long.class) return 0L;
      // Void methods and methods that return objects get null.
      return null;
    }));
  }

  /** A SpriteBatch that keeps what it is asked to draw. */
  static class RecordingBatch extends SpriteBatch {
    /**
     * Textures and vertex arrays, in call order, one entry per draw call.
     */
    final List<Texture> textures = new ArrayList<>();
    final List<float[]> vertices = new ArrayList<>();

    @Override
    public void draw(Texture texture, float[] spriteVertices, int offset, int count) {
      textures.add(texture);
      // A copy is kept, so later writes to the passed array do not change what was recorded.
      vertices.add(spriteVertices.clone());
    }
  }

  @BeforeClass
  public static void setUpGdx() {
    app = Gdx.app;
    graphics = Gdx.graphics;
    files = Gdx.files;
    gl = Gdx.gl;
    // The natives are loaded before the proxies go in, because decoding the images into textures
    // needs libGDX's native code.
    GdxNativesLoader.load();
    Gdx.app = plain(Application.class);
    Gdx.graphics = plain(Graphics.class);
    Gdx.files = plain(Files.class);
    // gl and gl20 share one proxy, so either field can be used.
    Gdx.gl = Gdx.gl20 = plain(GL20.class);
  }

  @AfterClass
  public static void tearDownGdx() {
    Gdx.app = app;
    Gdx.graphics = graphics;
    Gdx.files = files;
    Gdx.gl = Gdx.gl20 = gl;
  }

  @Test
  public void drawsEachObjectOfTheFrameWithItsImageAroundItsPivot() {
    // Gdx.files is the proxy at this point, so this is an AssetHandle reading
    // src/main/assets/enemy/snake/snake.scml.
    FileHandle scml = Gdx.files.internal("enemy/snake/snake.scml");
    SpriterData data = new SpriterParser(scml.read()).parse();
    SpriterPlayer images = new SpriterPlayer(data);
    images.setFolder(scml.file());
    AnimationPlayer player = new AnimationPlayer(data.getEntity(1));
    player.setAnimation("move");
    player.time = 150;
    player.setPosition(400, 300);
    player.setScale(0.1f);
    // flipX leaves info.scale.x negative (AnimationPlayerTest shows -2 for a scale of 2), so the
    // size checks below use Math.abs.
    player.flipX();
    RecordingBatch batch = new RecordingBatch();

    new SpriterDrawer(images, batch, null).draw(player);

    List<Timeline.Key.ObjectInfo> objects = player.getObjects();
    // The snake's move frame at time 150 has two objects, and one draw call per object is
    // expected.
    assertEquals(2, objects.size());
    assertEquals(objects.size(), batch.textures.size());
    for (int i = 0; i < objects.size(); i++) {
      Timeline.Key.ObjectInfo info = objects.get(i);
      Texture texture = images.get(info.ref).getTexture();
      assertSame(texture, batch.textures.get(i));
      // corners: bottom-left (0,1), top-left (5,6), bottom-right (15,16) of the image, placed
      float[] v = batch.vertices.get(i);
      // The pivot is a fraction of the image's edges: pivot.x runs along the bottom edge from
      // corner (0,1) to (15,16), and pivot.y runs up the left edge to (5,6). For example, corners
      // (0,0), (10,0) and (0,20) with pivot (0.5, 0.5) give (5, 10).
      float pivotX = v[0] + info.pivot.x * (v[15] - v[0]) + info.pivot.y * (v[5] - v[0]);
      float pivotY = v[1] + info.pivot.x * (v[16] - v[1]) + info.pivot.y * (v[6] - v[1]);
      assertEquals(info.position.x, pivotX, 1e-2);
      assertEquals(info.position.y, pivotY, 1e-2);
      // Edge lengths come from hypot, so they hold for a rotated image. Each edge must equal the
      // texture's size times the size of the object's scale.
      assertEquals(texture.getWidth() * Math.abs(info.scale.x), Math.hypot(v[15] - v[0], v[16] - v[1]), 1e-2);
      assertEquals(texture.getHeight() * Math.abs(info.scale.y), Math.hypot(v[5] - v[0], v[6] - v[1]), 1e-2);
    }
    // Frees the textures that the SpriterPlayer loaded.
    images.dispose();
  }
}
