/*
 * Plays whole levels through PlayTestBase's helpers and GameDriver. The tests cover the pause
 * menu's buttons, lost levels rescued, skipped or restarted, lives picked up, lost and won back,
 * won levels with stars, doubled gold and skin offers, interstitials, the lucky spin, and progress
 * kept over a restart of the app. Interstitials are counted from FirebaseAnalytics log lines, and
 * best times are read back from the ballLevelsTime.stn file, so both checks go through what the
 * game logged or wrote. The field play holds the current PlayState and is set again when a test
 * enters a level from the levels screen.
 */
package com.raldavik.mkenin.runner.states;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.raldavik.mkenin.runner.GameDriver;
import com.raldavik.mkenin.runner.RunnerGame;
import com.raldavik.mkenin.runner.entities.Checkpoint;
import com.raldavik.mkenin.runner.entities.CoinEntity;
import com.raldavik.mkenin.runner.entities.ExtraLifeEntity;
import com.raldavik.mkenin.runner.entities.Star;
import com.raldavik.mkenin.runner.entities.Tile;
import com.raldavik.mkenin.runner.graph.GameOverGroup;
import com.raldavik.mkenin.runner.graph.GoldReward;
import com.raldavik.mkenin.runner.graph.HealthReward;
import com.raldavik.mkenin.runner.graph.LivesDialog;
import com.raldavik.mkenin.runner.graph.PauseMenu;

import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** What happens around a level: pause, a lost and a won level, lives, and the progress kept over a restart. */
@RunWith(RobolectricTestRunner.class)
public class LevelFlowsTest extends PlayTestBase {
    @After
    public void signOut() {
        // Clears any test sign-in, so a signed-in account does not carry over into the next test.
        GoogleSignIn.signInForTest(null);
    }

    /** The game-over panel once it is up. */
    GameOverGroup gameOver() {
        // Waits until the panel exists and is attached to a stage, not only created.
        driver.runUntil(() -> play.gameOverGroup != null && play.gameOverGroup.getStage() != null, 10);
        return play.gameOverGroup;
    }

    /** The lost panel's video button in the given slot: 0 the rescue, 1 the skip. */
    Image lostButton(int slot) {
        List<Actor> slots = new ArrayList<>();
        // The class must match exactly, so subclasses of Group among the panel's children are not
        // counted as slots; slots keep child order.
        for (Actor actor : gameOver().getChildren())
            if (actor.getClass() == Group.class)
                slots.add(actor);
        return driver.image((Group) slots.get(slot), "gameOverMaket", 485, 448);
    }

    /** Taps the result's next button once the stars have shown. */
    void next() {
        Image next = driver.image(play.gameOverGroup, "gameOverMaket", 0, 512);
        driver.runUntil(next::isVisible, 10);
        driver.tap(next);
        // Returns once another state is on top or the next level's fade is showing.
        driver.runUntil(() -> driver.top() != play || play.fadeVisible, 10);
    }

    /** How many interstitials the game has shown. */
    static long interstitials() {
        // Counts every matching log line so far. Callers compare a count taken before and after
        // one action, so earlier logs do not matter.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.startsWith("logEvent showFullScreen ")).count();
    }

    /** The best time of each level, as the game saved it. */
    static float[] times() throws Exception {
        // The layout is an int count followed by that many floats, in DataInputStream's big-endian
        // order.
        try (DataInputStream in = new DataInputStream(Gdx.files.local("ballLevelsTime.stn").read())) {
            float[] times = new float[in.readInt()];
            for (int i = 0; i < times.length; i++)
                times[i] = in.readFloat();
            return times;
        }
    }

    @Test
    public void thePauseMenuResumesTogglesTheSoundRestartsSkipsByVideoAndGoesHome() throws Exception {
        play(1);
        driver.tap(play.pauseButton);
        PauseMenu menu = play.pauseMenu;
        assertTrue(play.paused && menu.getStage() != null);
        Vector2 at = play.playerBody.getPosition().cpy();
        driver.run(0.5);
        // Vector2.equals compares x and y exactly, so any drift while paused fails the test.
        assertEquals("the level stands still", at, play.playerBody.getPosition());
        // After these three taps the game must be unpaused with the menu gone, and the sound and
        // music preferences must both be false.
        driver.tap(driver.image(menu, "settingswindow", 168, 337));
        driver.tap(driver.image(menu, "settingswindow", 65, 338));
        driver.tap(driver.image(menu, "settingswindow", 276, 339));
        assertFalse(play.paused || menu.getStage() != null);
        assertFalse(GameDriver.prefs().getBoolean("sound", true));
        assertFalse(GameDriver.prefs().getBoolean("music", true));

        // Back opens the pause menu during play and closes it when it is open.
        driver.back();
        assertTrue(play.paused && play.pauseMenu.getStage() != null);
        driver.back();
        assertFalse(play.paused || play.pauseMenu.getStage() != null);

        ballAt(20, 4);
        driver.run(0.5);
        driver.tap(play.pauseButton);
        // The count is taken just before the restart tap, so exactly one new event is expected.
        long shown = interstitials();
        driver.tap(driver.image(play.pauseMenu, "pausePlay", 384, 1));
        // The ball was moved to x 20 just above, so a smaller x means it went back to the start.
        assertTrue("restarted at the start", play.playerBody.getPosition().x < 20);
        assertEquals("an interstitial on restart", shown + 1, interstitials());

        tapAway();
        driver.tap(play.pauseButton);
        driver.tap(driver.image(play.pauseMenu, "pausePlay", 0, 603));
        // Skipping from level 1 goes to index 2 and records a time for level 1.
        driver.runUntil(() -> play.levelIndex == 2, 10);
        assertTrue("the skipped level opens the next", driver.game().hasLevelTime(1));

        tapAway();
        driver.tap(play.pauseButton);
        driver.tap(driver.image(play.pauseMenu, "pausePlay", 256, 1));
        driver.runUntil(() -> driver.top() instanceof LevelsScreen, 10);
        // Going home from level 2 must leave its tile unlocked.
        assertFalse(((LevelsScreen) driver.top()).levelTiles[2].locked);
    }

    @Test
    public void theNextLevelKeepsNoneOfTheTimersOfTheLevelBefore() throws Exception {
        play(16);
        win();
        next();
        assertEquals(17, play.levelIndex);
        tapAway();
        // level 16's timers, each due within 4 s, drove its ids 1 and 2: here a coin and the gate
        Tile gate = entity(Tile.class);
        // 45 steps of 0.1 s cover 4.5 s, past the 4 s by which level 16's timers would have fired.
        for (int i = 0; i < 45; i++) {
            driver.run(0.1);
            assertFalse("the gate is left alone", gate.active);
        }
    }

    @Test
    public void aLostLevelIsRescuedOrSkippedByVideoRestartedWithAnInterstitialOrLeftForTheNoLivesDialog() throws Exception {
        // The test starts with one life and enters the first level from its tile, so play is taken
        // from the top state.
        LevelsScreen levels = levels("numLives", 1);
        driver.tap(levels.levelTiles[0].levelActor);
        driver.runUntil(() -> driver.top() instanceof PlayState, 10);
        play = (PlayState) driver.top();
        tapAway();

        fall();
        driver.tap(lostButton(0));
        driver.runUntil(() -> play.fadeVisible, 10);
        // A rescue keeps the one life and clears the failed state and the panel.
        assertEquals(1, driver.game().lives);
        assertFalse(play.levelFailed || play.gameOverGroup.getStage() != null);
        tapAway();

        fall();
        driver.tap(lostButton(1));
        // Skipping goes on to index 1 and also costs no life.
        driver.runUntil(() -> play.levelIndex == 1 && play.fadeVisible, 10);
        assertEquals(1, driver.game().lives);
        tapAway();

        fall();
        long shown = interstitials();
        driver.tap(driver.image(gameOver(), "gameOverMaket", 128, 512));
        // Restarting costs the last life, leaving 0, and shows one interstitial.
        assertEquals("an interstitial on restart", shown + 1, interstitials());
        assertFalse(play.levelFailed);
        assertEquals(0, driver.game().lives);
        tapAway();

        // won with no life left, the stars reaching a skin: its offer, no next level, and home
        win(Star.class);
        driver.runUntil(() -> driver.find(driver.stage().getRoot(), "newSkinWindow", 586, 371) != null, 10);
        driver.tap(driver.image("newSkinWindow", 586, 371));
        // With no lives, the result has no next button, only home.
        assertNull(driver.find(play.gameOverGroup, "gameOverMaket", 0, 512));
        driver.tap(driver.image(gameOver(), "gameOverMaket", 256, 512));
        driver.runUntil(() -> driver.top() instanceof LevelsScreen, 10);
        // Going home with no lives shows the watch dialog, and its video brings the lives up to 5.
        assertTrue("the no-lives dialog", levels.watchDialogShown);
        driver.tap(levels.watchButton);
        driver.runUntil(() -> driver.game().lives == 5, 10);
    }

    @Test
    public void aWonLevelShowsItsStarsAndGoldDoublesItFreeAndOffersEachNewSkinToUseOrTryByVideo() throws Exception {
        play(0);
        win(Star.class, CoinEntity.class);
        assertEquals(3, play.tally.stars);
        // The results are discarded; only the lookups of the three star images are exercised.
        for (int[] star : new int[][] {{363, 393}, {561, 268}, {362, 268}})
            driver.image(play.gameOverGroup, "gameOverMaket", star[0], star[1]);
        int coins = play.tally.gold;
        assertEquals(coins, driver.game().gold);
        driver.tap(driver.image(play.gameOverGroup, "gameOverMaket", 485, 448));
        // The free double adds twice the tally, so a tally of 100 gold gives 300 in all.
        assertEquals("the first double is free", 3 * coins, driver.game().gold);
        assertFalse(GameDriver.prefs().getBoolean("freeRewardX2", true));

        // three stars reach the first skin, which is used (by video)
        driver.runUntil(() -> driver.find(driver.stage().getRoot(), "newSkinWindow", 511, 305) != null, 10);
        driver.tap(driver.image("newSkinWindow", 511, 305));
        // Waits until the first skin is the active one.
        driver.runUntil(() -> driver.game().maskActive == 1, 10);
        next();
        assertEquals(1, play.levelIndex);
        tapAway();

        win(Star.class);
        // six stars reach the second, which is tried (by video): the shop has it
        driver.runUntil(() -> driver.find(driver.stage().getRoot(), "newSkinWindow", 511, 239) != null, 10);
        driver.tap(driver.image("newSkinWindow", 511, 239));
        // A tried skin drops the second skin's star cost to 0 but leaves skin 1 active.
        driver.runUntil(() -> driver.game().getMaskStars(2) == 0, 10);
        assertEquals(1, driver.game().maskActive);
    }

    @Test
    public void livesArePickedUpLostToFallsWonBackByTheFlyInRewardAndTheTwoLivesOfferAndTheHeartUpgradeIsFreeOnce() throws Exception {
        play(1, "numLives", 3);
        Body live = body(entity(ExtraLifeEntity.class));
        ballAt(live.getPosition().x, live.getPosition().y);
        // The extra life raises the starting 3 lives to 4.
        driver.runUntil(() -> driver.game().lives == 4, 5);

        // Starting from 4 lives, the three falls leave 3, 2 and then 1.
        for (int lives = 3; lives > 0; lives--) {
            fall();
            int left = lives;
            driver.runUntil(() -> driver.game().lives == left && play.fadeVisible, 5);
            tapAway();
        }
        // the third death on the last life: a health reward flies in, two lives by video
        assertTrue(play.rewardWindow instanceof HealthReward);
        // The reward is given 3 s to fly in before its second child, the video button, is tapped.
        driver.run(3);
        driver.tap(play.rewardWindow.getChildren().get(1));
        // Two lives by video bring 1 up to 3, and the count is saved.
        driver.runUntil(() -> driver.game().lives == 3, 10);
        assertEquals(3, GameDriver.prefs().getInt("numLives", -1));

        // with under four lives, the next level starts with the offer of two lives by video
        win();
        next();
        // Takes the first LivesDialog on the stage; if there is none, next() throws
        // NoSuchElementException.
        LivesDialog offer = (LivesDialog) play.stage.getActors().select(actor -> actor instanceof LivesDialog).iterator().next();
        driver.tap(driver.image(offer, "take2liveWindow", 334, 0));
        // The offer's two lives bring 3 up to 5.
        driver.runUntil(() -> driver.game().lives == 5, 10);
        tapAway();

        // from level 3, a start offers the extra heart: the first one free
        win();
        next();
        driver.runUntil(() -> play.levelIndex == 3, 10);
        // The fifth heart's region x moves to 128 only once the extra heart is taken.
        assertFalse(play.heartFrames[4].getRegionX() == 128);
        driver.tap(driver.image("take2liveWindow", 334, 0));
        assertTrue(driver.game().extraHeart);
        assertEquals(128, play.heartFrames[4].getRegionX());
        assertFalse(GameDriver.prefs().getBoolean("freeDivHeart", true));
    }

    @Test
    public void theProgressIsKeptOverARestartOfTheAppAndShownOnTheLevelsAndTheScoreGoesToTheLeaderboard() throws Exception {
        driver = GameDriver.onMenu();
        GoogleSignIn.signInForTest(new GoogleSignInAccount("player@example.com"));
        driver.tap(driver.image("guibuttons", 384, 0));
        LevelsScreen levels = openLevels();
        driver.tap(levels.levelTiles[0].levelActor);
        driver.runUntil(() -> driver.top() instanceof PlayState, 10);
        play = (PlayState) driver.top();
        tapAway();
        win(Star.class, CoinEntity.class);
        RunnerGame game = driver.game();
        // The score, gold and best time of the first win, compared after the slower replay and
        // again after the restart.
        int score = game.getLevelScore(0), gold = game.gold;
        float best = times()[0];
        // The exact line written for the leaderboard submission, including its two spaces.
        String sent = "submitScore  " + game.points + ": sent for player@example.com";
        assertTrue(ShadowLog.getLogsForTag("PlayGames").stream().anyMatch(log -> log.msg.equals(sent)));

        // played again, slower, with one star and a fall
        driver.tap(driver.image(play.gameOverGroup, "gameOverMaket", 128, 512));
        tapAway();
        fall();
        driver.runUntil(() -> play.fadeVisible, 5);
        tapAway();
        // Running best + 1 seconds makes the replay slower than the saved best, so the best time
        // must stay.
        driver.run(best + 1);
        win();
        assertEquals(3, game.getLevelStars(0));
        assertEquals(score, game.getLevelScore(0));
        assertEquals("the best time stays", best, times()[0], 0);
        driver.tap(driver.image(play.gameOverGroup, "gameOverMaket", 256, 512));
        driver.runUntil(() -> driver.top() instanceof LevelsScreen, 10);
        // The tile's region x is the star count times 204, so 3 stars give 612.
        assertEquals("three stars on the tile", 3 * 204, levels.levelTiles[0].levelActor.getRegionX());
        assertTrue(!levels.levelTiles[1].locked && levels.levelTiles[2].locked);
        // Tile 18, on the second page, stays locked while that page still has a star cost.
        assertTrue("the second page waits for stars", levels.getPageCost(0) > 0 && levels.levelTiles[18].locked);
        // Levels 1 to 17 are recorded with 3 stars each, giving 3 + 17 × 3 = 54 stars, which the
        // restart must keep.
        for (int level = 1; level < 18; level++)
            game.recordLevelResult(level, 100, (byte) 3, 30);
        int points = game.points;
        // Read before stopping, while lives are at 4 after the fall.
        long lostAt = GameDriver.prefs().getLong("timetolive", 0);
        assertEquals(4, game.lives);
        driver.stop();

        // the app started again a life's time later
        levels = levels("timetolive", lostAt - game.livesRegenMs - 1000);
        game = driver.game();
        assertEquals("a life back", 5, game.lives);
        assertEquals(3 + 17 * 3, game.totalStars);
        assertEquals(points, game.points);
        assertEquals(gold, game.gold);
        assertEquals(score, game.getLevelScore(0));
        assertEquals(best, times()[0], 0);
        assertEquals(3 * 204, levels.levelTiles[0].levelActor.getRegionX());
        // The 54 stars open tile 18 but not tile 19.
        assertFalse("the stars open the second page", levels.levelTiles[18].locked);
        assertTrue(levels.levelTiles[19].locked);
    }

    @Test
    public void afterTheFreeOneTheRewardIsDoubledByVideoAndOnlyOnce() throws Exception {
        // With the free double already used, the double goes through a video.
        play(0, "freeRewardX2", false);
        win(CoinEntity.class);
        int coins = play.tally.gold;
        Image reward = driver.image(play.gameOverGroup, "gameOverMaket", 485, 448);
        assertTrue("the video icon", driver.image((Group) reward.getParent(), "gameOverMaket", 395, 577).isVisible());
        Vector2 at = GameDriver.onScreen(reward);
        driver.tapScreen(at.x, at.y);
        driver.runUntil(() -> driver.game().gold > coins, 10);
        // The second tap on the same spot after the video must add nothing: gold stays at three
        // times the tally, in memory and in the preferences.
        driver.tapScreen(at.x, at.y);
        driver.run(2);
        assertEquals(3 * coins, driver.game().gold);
        assertEquals(3 * coins, GameDriver.prefs().getInt("gold", 0));
    }

    @Test
    public void aRescueBringsTheBallBackToItsLastCheckpointWithWhatItHadCollected() throws Exception {
        play(1, "numLives", 1);
        ballAt(9.72f, 2.9f);    // on a coin
        driver.run(0.5);
        Checkpoint checkpoint = level().spawnPoints.get(1);
        // The checkpoint's x divided by 100 gives the body's coordinate; the ball is placed 0.6
        // past it.
        ballAt(checkpoint.getX() / 100 + 0.6f, 3f);
        driver.runUntil(() -> play.checkpointIndex == 1, 5);
        float time = play.elapsedTime;
        // The 25 gold come from the coin picked up before the checkpoint.
        assertEquals(25, play.tally.gold);

        ballAt(37.7f, 3.5f);    // over the pit after the checkpoint
        driver.tap(lostButton(0));
        driver.runUntil(() -> driver.game().lives == 1, 10);
        // The rescue puts the body at the checkpoint plus 0.45, within 0.01; after 0.5 s it must
        // still be within 0.3.
        assertEquals(checkpoint.getX() / 100 + 0.45f, play.playerBody.getPosition().x, 0.01f);
        tapAway();
        driver.run(0.5);
        assertEquals(checkpoint.getX() / 100 + 0.45f, play.playerBody.getPosition().x, 0.3f);
        assertEquals(25, play.tally.gold);
        // A rescue keeps the gold and the elapsed time, which keeps running.
        assertTrue("the time runs on", play.elapsedTime > time);
        assertFalse(play.levelFailed);
    }

    @Test
    public void everyThirdNextShowsAnInterstitialAndThenTheLuckySpinWithItsFreeSpin() throws Exception {
        play(0);
        long shown = interstitials();
        // Levels 0, 1 and 2 are each won and followed by next; only the third next shows an
        // interstitial, and then the lucky spin.
        for (int level = 0; level < 3; level++) {
            assertEquals("no interstitial before the third", shown, interstitials());
            assertEquals(level, play.levelIndex);
            tapAway();
            win();
            if (level == 2) {  // the third star reaches a skin: its offer closed
                driver.runUntil(() -> driver.find(driver.stage().getRoot(), "newSkinWindow", 586, 371) != null, 10);
                driver.tap(driver.image("newSkinWindow", 586, 371));
            }
            next();
        }
        assertEquals(shown + 1, interstitials());
        assertTrue(driver.top() instanceof LuckySpinState);
        LuckySpinState spin = (LuckySpinState) driver.top();
        driver.tap(driver.image("shopWindow", 0, 1301));
        // The free spin starts the wheel and uses up the freeSpin flag.
        assertTrue("a free spin", spin.spinning && !driver.game().freeSpin);
        driver.tap(driver.image("levelsButtons", 256, 0));
        // Closing the spin returns to the same PlayState, which goes on to level 3.
        assertEquals(play, driver.top());
        driver.runUntil(() -> play.levelIndex == 3, 10);
        driver.tap(driver.image("take2liveWindow", 413, 56));
        tapAway();
        // back in the level, a video rescues its last life again
        driver.game().lives = 1;
        fall();
        driver.tap(lostButton(0));
        driver.runUntil(() -> driver.game().lives == 1 && !play.levelFailed, 10);

        // the fourth level won for the first time in a row: the next starts with gold flying in, taken by video
        tapAway();
        win();
        next();
        driver.tap(driver.image("take2liveWindow", 413, 56));  // the two lives offered, closed
        assertTrue(play.rewardWindow instanceof GoldReward);
        driver.run(3);
        driver.tap(play.rewardWindow.getChildren().get(1));
        // The gold reward taken by video brings the tally to 2000.
        driver.runUntil(() -> play.tally.gold == 2000, 10);
    }
}
