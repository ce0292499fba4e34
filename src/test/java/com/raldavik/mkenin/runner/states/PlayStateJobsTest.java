/*
 * Tests that play levels the way a player does, built on PlayTestBase. play(n) opens a level
 * through the level select. ballAt teleports the ball and stops it, and entity/body find map
 * objects and their Box2D bodies by reflection. The tests run frames and then check the tally,
 * lives, hearts, checkpoints and body positions. One test instead plays the tutorial with
 * simulated arrow and jump input, and checks what is saved afterward and which level that unlocks.
 */
package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.BaseEntity;
import com.raldavik.mkenin.runner.entities.Bee;
import com.raldavik.mkenin.runner.entities.Checkpoint;
import com.raldavik.mkenin.runner.entities.MovingEntity;
import com.raldavik.mkenin.runner.entities.PathMover;
import com.raldavik.mkenin.runner.entities.Snake;
import com.raldavik.mkenin.runner.entities.Tile;

import java.io.DataInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Playing a level (maps/summer_N.tmx) as the player does, and the rules play rests on. */
@RunWith(RobolectricTestRunner.class)
public class PlayStateJobsTest extends PlayTestBase {
    @Test
    public void theTutorialIsPlayedToTheFlagAndItsResultIsRecordedAndOpensTheNextLevel() throws Exception {
        LevelsScreen levels = levels();
        assertTrue(levels.levelTiles[1].locked);
        driver.tap(levels.levelTiles[0].levelActor);
        driver.runUntil(() -> driver.top() instanceof PlayState, 10);
        play = (PlayState) driver.top();
        assertEquals(0, play.levelIndex);
        assertTrue("the tutorial shows its help", play.helpShown);
        // Tapping the middle of the screen closes the tutorial's help overlay before input starts.
        driver.tapScreen(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f);

        // roll right with the right arrow; where a step stops the ball, jump onto it
        driver.press(play.triangleRight);
        // stopped counts the seconds the ball has rolled slower than 0.5 m/s in x. Two slow 0.25 s
        // steps in a row (0.5 s) trigger a jump, and then the right arrow is held again.
        double stopped = 0;
        // The loop is capped at 240 steps of 0.25 s, which is 60 s of play. It ends early once
        // finishDelay turns non-zero on reaching the flag.
        for (int i = 0; i < 240 && play.finishDelay == 0; i++) {
            driver.run(0.25);
            stopped = play.playerBody.getLinearVelocity().x < 0.5f ? stopped + 0.25 : 0;
            if (stopped >= 0.5) {
                driver.release();
                driver.tap(play.triangleJump);
                driver.press(play.triangleRight);
                stopped = 0;
            }
        }
        // Release the arrow so the held press does not carry into the result screen.
        driver.release();
        assertTrue("the flag is reached", play.finishDelay > 0);
        driver.runUntil(() -> play.gameOverGroup != null && play.gameOverGroup.getStage() != null, 10);

        assertEquals("all three stars", 3, driver.game().getLevelStars(0));
        assertEquals(play.tally.score, driver.game().getLevelScore(0));
        // 8 coins and 3 stars at 5 points each make 55, so a larger score shows that the time
        // bonus is added too. Each coin gives 25 gold, so 8 coins make 200.
        assertTrue("the score counts the coins, the stars and the time", play.tally.score > 8 * 5 + 3 * 5);
        assertEquals(8 * 25, play.tally.gold);
        // As read here, the file starts with an int equal to the level count, followed by level
        // 0's time as a float. That time must fall between 3 and 60 seconds.
        try (DataInputStream times = new DataInputStream(Gdx.files.local("ballLevelsTime.stn").read())) {
            assertEquals(driver.game().getLevelCount(), times.readInt());
            float time = times.readFloat();
            assertTrue("time " + time, time > 3 && time < 60);
        }

        driver.tap(driver.image(play.gameOverGroup, "gameOverMaket", 256, 512));
        driver.runUntil(() -> driver.top() instanceof LevelsScreen, 10);
        // Finishing level 0 opens only tile 1. Tile 2 stays locked.
        assertFalse("the next level is open", ((LevelsScreen) driver.top()).levelTiles[1].locked);
        assertTrue(((LevelsScreen) driver.top()).levelTiles[2].locked);
    }

    @Test
    public void fallingBelowTheLevelCostsALifeAndRespawnsAtTheLastCheckpoint() throws Exception {
        play(1);
        Checkpoint checkpoint = level().spawnPoints.get(1);
        // Map x is in pixels, so dividing by 100 gives metres. The extra 0.6 drops the ball inside
        // the checkpoint.
        ballAt(checkpoint.getX() / 100 + 0.6f, 3f);
        driver.runUntil(() -> play.checkpointIndex == 1, 5);
        assertTrue(checkpoint.isActivated());

        ballAt(37.7f, 3.5f);    // over the pit after the checkpoint
        driver.runUntil(() -> driver.game().lives == 4, 5);
        assertTrue("the level waits behind its overlay", play.fadeVisible);
        // The respawn puts the ball 0.45 m right of the checkpoint's x.
        assertEquals(checkpoint.getX() / 100 + 0.45f, play.playerBody.getPosition().x, 0.01f);
        assertEquals(4, GameDriver.prefs().getInt("numLives", -1));

        driver.tapScreen(Gdx.graphics.getWidth() / 2f, Gdx.graphics.getHeight() / 2f);
        assertFalse(play.fadeVisible);
        driver.run(0.5);
        // After the overlay closes, the ball stays near the checkpoint, and no second life is
        // lost.
        assertEquals(checkpoint.getX() / 100 + 0.45f, play.playerBody.getPosition().x, 0.3f);
        assertEquals(4, driver.game().lives);
    }

    @Test
    public void threeHitsOfAHazardCostALifeAndRespawnAtTheLastCheckpoint() throws Exception {
        play(2);
        Checkpoint start = level().spawnPoints.get(0);
        // The ball is put back over the spikes for each hit, and the test waits for heartFrame to
        // reach 2, 1 and then 0. Only the last hit costs a life.
        for (int hearts : new int[] {2, 1, 0}) {
            ballAt(14.72f, 3.6f);    // over the first spikes
            driver.runUntil(() -> play.heartFrame == hearts, 5);
            if (hearts > 0)
                assertEquals("a hit takes a heart, not a life", 5, driver.game().lives);
        }
        assertEquals(4, driver.game().lives);
        driver.runUntil(() -> play.fadeVisible, 5);
        // No checkpoint was taken, so the respawn is at spawn point 0.
        assertEquals(start.getX() / 100 + 0.45f, play.playerBody.getPosition().x, 0.01f);
        assertEquals(start.getY() / 100, play.playerBody.getPosition().y, 0.01f);
        assertEquals("the hearts are full again", 4, play.heartFrame);
    }

    @Test
    public void aHitPushesTheBallBackFromWhatHitIt() throws Exception {
        play(15);
        // The ball settles for 0.5 s and then rolls right into the spikes. Once a heart is lost,
        // its x velocity must be below -1, meaning it was thrown left.
        ballAt(36.5f, 3.2f);    // on the ground before the first spikes
        driver.run(0.5);
        driver.press(play.triangleRight);
        driver.runUntil(() -> play.heartFrame < 4, 5);
        driver.release();
        Vector2 push = play.playerBody.getLinearVelocity();
        assertTrue("pushed back from the spikes: " + push, push.x < -1f);
    }

    @Test
    public void aSawDestroysTheEnemyItTouches() throws Exception {
        play(23);
        Body bee = body(entity(Bee.class));
        // entity returns the first MovingEntity in layer order, so this depends on the saw coming
        // first in level 23's map.
        Body saw = body(entity(MovingEntity.class));    // the saw near the start
        // The saw is placed 0.8 m above the bee so the two bodies touch within the next frames.
        saw.setTransform(bee.getPosition().x, bee.getPosition().y + 0.8f, 0);
        driver.run(0.5);
        assertFalse("the bee is gone", bee.isActive());
    }

    /**
     * A coin gives 25 gold and 5 score. A star gives 5 score and no gold. Going back to the coin's
     * spot adds nothing, which shows the coin was taken.
     */
    @Test
    public void aCoinAndAStarAreCountedOnce() throws Exception {
        play(0);
        ballAt(7.32f, 2.9f);    // on the first coin
        driver.run(1);
        assertEquals(25, play.tally.gold);
        assertEquals(5, play.tally.score);

        ballAt(16.82f, 2.9f);   // on the first star
        driver.run(1);
        assertEquals(25, play.tally.gold);
        assertEquals(10, play.tally.score);

        ballAt(7.32f, 2.9f);    // back where the coin was
        driver.run(0.5);
        assertEquals(25, play.tally.gold);
        assertEquals(10, play.tally.score);
    }

    @Test
    public void aTriggerMovesWhatItConnectsTo() throws Exception {
        play(17);
        PathMover platform = entity(PathMover.class);
        Body body = body(platform);
        float x = body.getPosition().x;
        driver.run(1);
        // With no ball in its trigger, the platform holds still for 1 s, within 0.001 m.
        assertEquals("the platform waits for its trigger", x, body.getPosition().x, 0.001f);
        ballAt(34.88f, 3.04f);  // in the trigger before the platform
        driver.run(1);
        assertTrue("the trigger starts the platform", body.getPosition().x > x + 0.5f);

        // the key coin fires the trigger that releases the gate's hinge
        Tile gate = entity(Tile.class);
        Body gateBody = body(gate);
        float angle = gateBody.getAngle();
        ballAt(15.68f, 2.9f);
        driver.run(2);
        // Within 2 s of taking the key coin, the gate's angle must change by more than 0.1 rad.
        assertNotEquals("the gate falls", angle, gateBody.getAngle(), 0.1f);
    }

    @Test
    public void aPlatformRidesItsPathFromItsPlaceOnTheMap() throws Exception {
        play(12);
        Body platform = body(entity(PathMover.class));
        Vector2 at = platform.getPosition().cpy();
        // the path's first leg, from its map place 21.76,2.40 (metres) up to 26.24,3.68
        assertEquals("on the path's first leg: " + at, 2.40f + (at.x - 21.76f) * 1.28f / 4.48f, at.y, 0.03f);
        assertTrue("on the path's first leg: " + at, at.x >= 21.76f && at.x < 24f);
        driver.run(1);
        assertTrue("along it: " + platform.getPosition(), platform.getPosition().x > at.x + 1 && platform.getPosition().y > at.y + 0.25f);
    }

    @Test
    public void theSnakeMovesAndIsDrawnThroughTheSpriterRuntime() throws Exception {
        play(8);
        Snake snake = entity(Snake.class);
        com.badlogic.gdx.graphics.g2d.Sprite head = RunnerGame.assetLoader.getSpriterAnimation("snake").player.get("green/head.png");
        assertNotNull(head);
        Vector2 from = body(snake).getPosition().cpy();
        float headFrom = head.getX();
        driver.run(1);
        Vector2 to = body(snake).getPosition().cpy();
        assertTrue("the snake crawls " + from + " -> " + to, to.x - from.x > 0.5f);
        // The body moves in metres and the sprite in pixels, so metres × 100 must match the head's
        // shift within 20 pixels.
        assertEquals("its head is drawn where it crawls", (to.x - from.x) * 100, head.getX() - headFrom, 20);
    }

    @Test
    public void everyLevelLoadsAndPlays() throws Exception {
        play(0);
        for (int level = 1; level < driver.game().getLevelCount(); level++) {
            driver.game().levelToPlay = level;
            // Each level is swapped in by popping the PlayState and pushing, from the screen
            // beneath, the same state id that play() uses.
            play.handler.popState();
            driver.run(0.1);
            ((AbstractState) driver.top()).handler.pushState(32354);
            driver.run(0.3);
            play = (PlayState) driver.top();
            assertEquals(level, play.levelIndex);
            // Each level needs at least one spawn point, exactly one finish and exactly three Star
            // entities.
            assertTrue(level + " has a start and a flag", level().spawnPoints.size > 0 && level().finishes.size == 1);
            assertEquals(level + " has three stars", 3, countStars());
        }
    }

    /**
     * Counts Star entities, including any subclasses, across all layers of the current level.
     */
    int countStars() throws ReflectiveOperationException {
        int stars = 0;
        for (Array<BaseEntity> layer : level().layers)
            for (BaseEntity entity : layer)
                if (entity instanceof com.raldavik.mkenin.runner.entities.Star)
                    stars++;
        return stars;
    }
}
