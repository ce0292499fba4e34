package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertFalse;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.GameTestBase;
import com.raldavik.mkenin.runner.entities.BaseEntity;
import com.raldavik.mkenin.runner.entities.FinishFlag;
import com.raldavik.mkenin.runner.gamedev.GameWorld;
import com.raldavik.mkenin.runner.gamedev.LevelLoader;

import java.lang.reflect.Field;

/** A test that plays levels through the launcher: the level select, a level started as a tile does, the ball. */
public abstract class PlayTestBase extends GameTestBase {
    /**
     * Set by play() and read by every helper below except body(), so those helpers need a started
     * level first.
     */
    PlayState play;

    /** Launches the game on the menu with these saved settings, and opens the levels. */
    LevelsScreen levels(Object... settings) throws Exception {
        driver = GameDriver.onMenu(settings);
        return openLevels();
    }

    /** Opens the levels from the menu with its start button. */
    LevelsScreen openLevels() throws Exception {
        driver.tap(driver.image("guibuttons", 0, 0));
        // Returns only once tile 1's levelActor has its moveTime at 0, not as soon as the screen
        // is on top.
        driver.runUntil(() -> driver.top() instanceof LevelsScreen && ((LevelsScreen) driver.top()).levelTiles[1].levelActor.moveTime == 0, 10);
        return (LevelsScreen) driver.top();
    }

    /** Starts the level as a level tile does, and taps away the overlay that each start shows. */
    PlayState play(int level, Object... settings) throws Exception {
        LevelsScreen levels = levels(settings);
        // Set ahead of pushState, so the level is already chosen when the play state is pushed.
        driver.game().levelToPlay = level;
        levels.handler.pushState(32354);
        driver.runUntil(() -> driver.top() instanceof PlayState, 10);
        play = (PlayState) driver.top();
        if (level > 2)  // from level 3 on, a start first offers the extra heart: closed
            driver.tap(driver.image("take2liveWindow", 413, 56));
        tapAway();
        return play;
    }

    /** Taps the middle of the screen: away the overlay that a start or a death shows. */
    void tapAway() {
        driver.tapScreen(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f);
        // Fails the test if the fade overlay is still shown after the tap.
        assertFalse(play.fadeVisible);
    }

    LevelLoader level() throws ReflectiveOperationException {
        // levelData is private in GameWorld, so it is read by reflection from the play layer.
        Field data = GameWorld.class.getDeclaredField("levelData");
        data.setAccessible(true);
        return (LevelLoader) data.get(play.playLayer);
    }

    /** Puts the ball at rest at x,y (metres), as a fall or a roll would bring it there. */
    void ballAt(float x, float y) {
        play.playerBody.setTransform(x, y, 0);
        play.playerBody.setLinearVelocity(0, 0);
        play.playerBody.setAngularVelocity(0);
    }

    /** Drops the ball below the level, where it is lost. */
    void fall() {
        // Three tiles below the level bottom, divided by 100 for metres: a bottom at 0 with
        // 64-unit tiles gives (0 - 192) / 100 = -1.92.
        ballAt(play.playerBody.getPosition().x, (play.playLayer.levelBottomY - 3 * play.playLayer.tileSize) / 100);
    }

    /**
     * Plays the level to its flag through each of its pickups of the given types (the ball put on each in turn, as a
     * roll there would), then waits for the result.
     */
    void win(Class<?>... pickups) throws Exception {
        // Each layer is walked as a copy made by toArray, so pickups taken during the runs below
        // do not disturb the loop. A pickup's class must match exactly; subclasses are excluded.
        for (Array<BaseEntity> layer : level().layers)
            for (BaseEntity entity : layer.toArray(BaseEntity.class))
                for (Class<?> type : pickups)
                    if (type == entity.getClass()) {
                        Body body = body(entity);
                        int score = play.tally.score;
                        // Up to 20 rounds of 0.1 (2 in all), with the ball put back each round,
                        // until the score changes. A pickup that never scores is passed over after
                        // 20 rounds.
                        for (int i = 0; i < 20 && play.tally.score == score; i++) {
                            ballAt(body.getPosition().x, body.getPosition().y);
                            driver.run(0.1);
                        }
                    }
        FinishFlag flag = level().finishes.get(0);
        // The flag's position in metres, then 0.3 to its left and 0.3 above.
        ballAt(flag.getX() / 100 - 0.3f, flag.getY() / 100 + 0.3f);
        // The result counts as shown once gameOverGroup exists and is on a stage.
        driver.runUntil(() -> play.gameOverGroup != null && play.gameOverGroup.getStage() != null, 10);
    }

    <T> T entity(Class<T> type) throws ReflectiveOperationException {
        // Returns the first instance of the type across the layers in order, with subclasses
        // counting. Gives null if there is none.
        for (Array<BaseEntity> layer : level().layers)
            for (BaseEntity entity : layer)
                if (type.isInstance(entity))
                    return type.cast(entity);
        return null;
    }

    static Body body(BaseEntity entity) throws ReflectiveOperationException {
        // The field is declared on Entity, so it is looked up there, since getDeclaredField does
        // not search superclasses.
        Field body = com.raldavik.mkenin.runner.entities.Entity.class.getDeclaredField("body");
        body.setAccessible(true);
        return (Body) body.get(entity);
    }
}
