package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Plays the game as a player would, for the screen tests: launches AndroidLauncher through LauncherStart with a
 * saved state, runs its frames on wall-clock time and taps at the screen points of what a screen shows.
 */
public class GameDriver {
    /**
     * Read once when the class loads, so a run past midnight keeps the earlier day.
     */
    public static final int TODAY = new GregorianCalendar().get(Calendar.DAY_OF_YEAR);
    final LauncherStart start = new LauncherStart();
    long frames;
    Vector2 held;
    long heldDown;

    /**
     * A returning player (tutorial played, last here today, the week's daily rewards all claimed, so that no reward
     * opens over the menu even when the day changes during a run) with the given preferences
     * ("settingsBall2" key, value, ...), on the main menu once its buttons have grown in.
     */
    public static GameDriver onMenu(Object... settings) throws Exception {
        // Key and value pairs. The caller's settings are put after these, so a repeated key takes
        // the caller's value.
        Object[] returning = {"firstRunGame", false, "lastDayConnect", TODAY, "lastDayClaim", 6, "numDaysPlayed", 6};
        Object[] all = new Object[returning.length + settings.length];
        System.arraycopy(returning, 0, all, 0, returning.length);
        System.arraycopy(settings, 0, all, returning.length, settings.length);
        GameDriver driver = launch(all);
        driver.runUntil(() -> driver.top() instanceof com.raldavik.mkenin.runner.states.MenuScreen, 30);
        // The start button: the region at 0,0 of the "guibuttons" texture.
        Image startButton = driver.image("guibuttons", 0, 0);
        // the buttons grow from scale 0 (and take no touch) over the menu's first frames: then only the pulse is left
        driver.runUntil(() -> startButton.getActions().size == 1, 30);
        return driver;
    }

    /** Launches the game with these "settingsBall2" preferences saved before, and runs its first frame. */
    public static GameDriver launch(Object... settings) {
        SharedPreferences.Editor prefs = prefs().edit();
        // Key, value pairs. An odd count throws, and a value other than Boolean, Long or Integer
        // fails its cast.
        for (int i = 0; i < settings.length; i += 2) {
            Object value = settings[i + 1];
            if (value instanceof Boolean)
                prefs.putBoolean((String) settings[i], (Boolean) value);
            else if (value instanceof Long)
                prefs.putLong((String) settings[i], (Long) value);
            else
                prefs.putInt((String) settings[i], (Integer) value);
        }
        // commit writes synchronously, so the launch below reads these values.
        prefs.commit();
        GameDriver driver = new GameDriver();
        driver.start.launch(480, 800);
        // Restarted after launch, so run and runUntil time only the frames.
        driver.start.startNanos = System.nanoTime();
        driver.frame();
        return driver;
    }

    /** The saved "settingsBall2" preferences. */
    public static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("settingsBall2", 0);
    }

    public RunnerGame game() {
        return start.launcher.gameCore;
    }

    public AndroidLauncher launcher() {
        return start.launcher;
    }

    /** The state on top of the game's state stack. */
    public Object top() {
        try {
            return LauncherStart.topState(game());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The stage of the screen on top: the one the game hands the player's touches. */
    public Stage stage() {
        // Throws ClassCastException when the top screen set an input processor other than a Stage.
        return (Stage) Gdx.input.getInputProcessor();
    }

    /** The top screen and its open dialogs, as the start command prints them. */
    public String screen() throws Exception {
        return start.screenOnTop();
    }

    void frame() {
        start.frame();
        start.pace(++frames);
    }

    /** Runs frames for the given seconds, and at least one frame when a busy machine takes longer than that over one. */
    public void run(double seconds) {
        double end = start.elapsed() + seconds;
        // A do-while, so even run(0) advances one frame.
        do
            frame();
        while (start.elapsed() < end);
    }

    /** Runs frames until the condition holds; fails after the given seconds. */
    public void runUntil(BooleanSupplier condition, double seconds) {
        double end = start.elapsed() + seconds;
        // Checked before each frame: when it already holds, no frame runs. Fails on timeout or
        // when the activity finishes.
        while (!condition.getAsBoolean()) {
            assertTrue("not reached within " + seconds + " s; on " + top(), start.elapsed() < end);
            assertTrue("the game finished", !start.launcher.isFinishing());
            frame();
        }
    }

    /** The screen point (surface pixels from the top left) of the centre of an actor on the screen. */
    public static Vector2 onScreen(Actor actor) {
        assertTrue(actor + " is not on the screen", actor.getStage() != null);
        // The actor's centre in its own coordinates, taken to the stage, then to y-down screen
        // pixels.
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(point);
    }

    /** Taps the centre of the actor at its screen point, then runs a quarter second. */
    public void tap(Actor actor) {
        Vector2 point = onScreen(actor);
        tapScreen(point.x, point.y);
    }

    /** Taps the centre of a sprite drawn with the game's UI camera (the sprite-drawn screens), then runs a quarter second. */
    public void tap(Sprite sprite) {
        Rectangle bounds = sprite.getBoundingRectangle();
        Vector3 point = game().getUiCamera().project(new Vector3(bounds.x + bounds.width / 2, bounds.y + bounds.height / 2, 0));
        // project gives y from the bottom, so it is flipped, e.g. height 800 and projected y 100
        // give 700.
        tapScreen(point.x, Gdx.graphics.getHeight() - point.y);
    }

    /** A press at surface pixels from the top left, the release 50 ms later, then a quarter second of frames. */
    public void tapScreen(float x, float y) {
        long down = SystemClock.uptimeMillis();
        // Down and up share one down time, so they form one gesture.
        start.touch(down, MotionEvent.ACTION_DOWN, x, y);
        // 50 ms of frames run between the press and the release.
        run(0.05);
        start.touch(down, MotionEvent.ACTION_UP, x, y);
        run(0.25);
    }

    /** Presses the device's back key and lets it go, then runs a quarter second of frames. */
    public void back() {
        start.back();
        run(0.25);
    }

    /** Presses the centre of the actor at its screen point and keeps the finger down until release(). */
    public void press(Actor actor) {
        // Kept, so release() lifts the finger where it went down even if the actor has moved.
        held = onScreen(actor);
        heldDown = SystemClock.uptimeMillis();
        start.touch(heldDown, MotionEvent.ACTION_DOWN, held.x, held.y);
    }

    /** Lifts the finger that press() put down. */
    public void release() {
        // Only after press(): before it, held is null and this throws.
        start.touch(heldDown, MotionEvent.ACTION_UP, held.x, held.y);
    }

    /** The visible image on the top screen's stage that shows the region at x,y of the texture kept as textureKey. */
    public Image image(String textureKey, int x, int y) {
        return image(stage().getRoot(), textureKey, x, y);
    }

    /** The visible image under root that shows the region at x,y of the texture the game keeps as textureKey. */
    public Image image(Group root, String textureKey, int x, int y) {
        Image found = find(root, textureKey, x, y);
        assertTrue("no image of " + textureKey + " at " + x + "," + y, found != null);
        return found;
    }

    /** As image, or null when there is none. */
    public Image find(Group root, String textureKey, int x, int y) {
        return findImage(root, game().getTexture(textureKey), x, y);
    }

    static Image findImage(Group group, Texture texture, int x, int y) {
        // Last child first, so the one drawn on top wins. An invisible actor is skipped along with
        // everything under it.
        for (int i = group.getChildren().size - 1; i >= 0; i--) {
            Actor actor = group.getChildren().get(i);
            if (!actor.isVisible())
                continue;
            if (actor instanceof Image && ((Image) actor).getDrawable() instanceof TextureRegionDrawable) {
                com.badlogic.gdx.graphics.g2d.TextureRegion region =
                        ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion();
                // Matches the texture by identity and the region by its origin only, not its size.
                if (region.getTexture() == texture && region.getRegionX() == x && region.getRegionY() == y)
                    return (Image) actor;
            }
            if (actor instanceof Group) {
                Image inner = findImage((Group) actor, texture, x, y);
                if (inner != null)
                    return inner;
            }
        }
        return null;
    }

    /** Closes the activity, unless the game already finished it. */
    public void stop() {
        start.stop();
    }
}
