/*
 * Parses the shipped snake SCML from src/main/assets. Each of its three entities must have an idle
 * and a move animation whose first timeline has more than one key and whose frame has objects.
 * Each object's image must be listed in data.files and must exist beside the scml file. A stream
 * of arbitrary bytes must make parse throw.
 */
package com.raldavik.mkenin.runner.spriter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.junit.Test;

public class SpriterParserTest {

  @Test
  public void shippedSnakeHasIdleAndMoveForEachColourWithItsImages() throws IOException {
    File scml = new File("src/main/assets/enemy/snake/snake.scml");
    SpriterData data = new SpriterParser(new FileInputStream(scml)).parse();

    assertEquals(3, data.entities.size());
    for (int colour = 0; colour < 3; colour++) {
      AnimationPlayer player = new AnimationPlayer(data.getEntity(colour));
      for (String name : new String[] {"idle", "move"}) {
        player.setAnimation(name);
        // More than one key means the animation actually moves rather than holding one pose.
        assertTrue(name, player.animation.timelines.get(0).keys.size() > 1);
        assertFalse(name, player.getObjects().isEmpty());
        for (Timeline.Key.ObjectInfo info : player.getObjects()) {
          assertTrue(info.ref, data.files.contains(info.ref));
          // Image refs are paths relative to the folder of the scml file.
          assertTrue(info.ref, new File(scml.getParentFile(), info.ref).isFile());
        }
      }
    }
  }

  @Test
  public void streamThatIsNoSpriterFileThrows() {
    // what a plain read of an encrypted file gives; AssetCache then reads it again through the decoder
    byte[] scrambled = {(byte) 0x9c, 0x11, (byte) 0xe3, 0x7f, 0x02, (byte) 0xa8, 0x3c, 0x5d};
    try {
      // fail() throws an AssertionError, which is not a RuntimeException, so the catch below
      // cannot swallow it.
      new SpriterParser(new ByteArrayInputStream(scrambled), 100).parse();
      fail();
    } catch (RuntimeException expected) {
    }
  }
}
