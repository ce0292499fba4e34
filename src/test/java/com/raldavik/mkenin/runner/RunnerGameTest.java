/*
 * Exercises RunnerGame's own rules on a launched game: best results per level and their reload,
 * lives regained over time, purchases granted through the Google Billing manager, and rewarded
 * ads. The restart tests stop the driver and launch again, so the checked state must come back
 * from SharedPreferences. Purchases go through buy and granting, which hand each transaction to
 * handlePurchase. recording turns reward callbacks into strings, name/value or ready, for list
 * assertions.
 */
package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.badlogic.gdx.pay.Transaction;
import com.badlogic.gdx.pay.android.googlebilling.PurchaseManagerGoogleBilling;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules the game's jobs rest on in RunnerGame: saved progress, lives, purchases and rewarded ads. */
@RunWith(RobolectricTestRunner.class)
public class RunnerGameTest extends GameTestBase {
    @Test
    public void aLevelKeepsItsBestResultsWhichTheNextStartLoads() {
        driver = GameDriver.launch();
        RunnerGame game = driver.game();
        // Level 2 keeps its highest score, 300 rather than the later 250; allpoints 420 is 300
        // plus level 5's 120.
        game.recordLevelResult(2, 300, (byte) 2, 40f);
        game.recordLevelResult(2, 200, (byte) 1, 50f);
        game.recordLevelResult(2, 250, (byte) 3, 35f);
        game.recordLevelResult(5, 120, (byte) 1, 60f);
        assertEquals(420, GameDriver.prefs().getInt("allpoints", 0));
        driver.stop();

        driver = GameDriver.launch();
        game = driver.game();
        assertEquals(3, game.getLevelStars(2));
        assertEquals(300, game.getLevelScore(2));
        assertEquals(1, game.getLevelStars(5));
        // totalStars 4 is 3 from level 2 plus 1 from level 5, and the total time 95 is 35 plus 60.
        assertEquals(4, game.totalStars);
        assertEquals(420, game.points);
        assertEquals(35f + 60f, game.totalLevelTime, 0.001f);
    }

    @Test
    public void aSaveOfMoreLevelsThanTheGameHasLoadsItsFirstLevels() {
        driver = GameDriver.launch();
        // a game without GameServices (the desktop's) has 60 levels, the Android one 24
        RunnerGame desktop = new RunnerGame(null);
        // Level 59 lies past the Android game's last level, so the reload must drop it without an
        // exception.
        desktop.recordLevelResult(0, 500, (byte) 3, 20f);
        desktop.recordLevelResult(59, 900, (byte) 2, 30f);
        driver.stop();

        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is captured for the second launch only and is restored in finally even if the
        // launch throws; any printed exception fails the test with the captured text as its
        // message.
        System.setErr(new PrintStream(errors, true));
        try {
            driver = GameDriver.launch();
        } finally {
            System.setErr(err);
        }
        RunnerGame game = driver.game();
        assertFalse(errors.toString(), errors.toString().contains("Exception"));
        assertEquals(3, game.getLevelStars(0));
        assertEquals(500, game.getLevelScore(0));
        // Only level 0 counts: 3 stars and 20 s, while level 59's 2 stars and 30 s are left out.
        assertEquals(3, game.totalStars);
        assertEquals(20f, game.totalLevelTime, 0.001f);
    }

    @Test
    public void livesComeBackOneEachPeriodUpToFive() {
        // Starting with one saved life, below the cap of five, makes the lives timer run.
        driver = GameDriver.launch("numLives", 1);
        RunnerGame game = driver.game();
        long period = game.livesRegenMs;
        // Less than a period has passed, so no life is added (false), and the timer start is saved
        // as timetolive within a second of now.
        assertFalse(game.updateLives(0.016f));
        assertEquals(System.currentTimeMillis(), GameDriver.prefs().getLong("timetolive", 0), 1000);

        // Backdating by 2.5 periods plus 500 ms makes two lives due, 1 to 3; the timestamp moves
        // forward by exactly two periods, keeping the leftover half period plus 500 ms toward the
        // next life.
        long start = System.currentTimeMillis() - 2 * period - period / 2 - 500;
        game.livesTimestamp = start;
        assertTrue(game.updateLives(0.016f));
        assertEquals(3, game.lives);
        assertEquals(start + 2 * period, game.livesTimestamp);
        assertEquals(3, GameDriver.prefs().getInt("numLives", 0));
        // The rest of the period, period/2 minus 500 ms, is shown in whole seconds as mm:ss; with
        // a 600_000 ms period that is 299 s, shown as 04:59.
        long wait = (period / 2 - 500) / 1000;
        assertEquals(String.format("%02d:%02d", wait / 60, wait % 60), game.getLivesTimerText());

        // Ten periods would give 11 lives, so the count stops at five and livesTimestamp is reset
        // to 0.
        game.livesTimestamp = System.currentTimeMillis() - 10 * period;
        assertTrue(game.updateLives(0.016f));
        assertEquals(5, game.lives);
        assertEquals(0, game.livesTimestamp);
        assertEquals(5, GameDriver.prefs().getInt("numLives", 0));
    }

    @Test
    public void eachOfferGrantsWhatItSellsOnceBoughtAndNothingUnpaid() throws Exception {
        driver = GameDriver.onMenu();
        RunnerGame game = driver.game();
        SharedPreferences prefs = GameDriver.prefs();
        PurchaseManagerGoogleBilling billing = (PurchaseManagerGoogleBilling) game.billing;
        assertTrue(billing.installed());
        int gold = game.gold;

        // Without an owned purchase the buy grants nothing; only after addPurchase does the same
        // buy add 50000 gold, both in memory and in the gold preference.
        buy(game, "com.gold.runner.50000");
        assertEquals(gold, game.gold);

        billing.addPurchase("com.gold.runner.50000");
        buy(game, "com.gold.runner.50000");
        assertEquals(gold + 50000, game.gold);
        assertEquals(gold + 50000, prefs.getInt("gold", 0));
        assertTrue(game.adsEnabled);

        billing.addPurchase("com.ads.runner.disable.simple");
        buy(game, "com.ads.runner.disable.simple");
        assertFalse(game.adsEnabled);
        assertFalse(game.unlockedAll);
        assertFalse(prefs.getBoolean("adsDisable", true));

        // The flags are reset by hand before each product, so each buy shows only what its own
        // product grants; the special pack adds 100000 gold, reaching 150000 over the start.
        game.adsEnabled = true;
        billing.addPurchase("com.ads.runner.disable");
        buy(game, "com.ads.runner.disable");
        assertFalse(game.adsEnabled);
        assertTrue(game.unlockedAll);
        assertTrue(prefs.getBoolean("unlockedAll", false));

        game.adsEnabled = true;
        game.unlockedAll = false;
        billing.addPurchase("com.runner.specialpack");
        buy(game, "com.runner.specialpack");
        assertFalse(game.adsEnabled);
        assertTrue(game.unlockedAll);
        assertEquals(gold + 150000, game.gold);
        assertEquals(gold + 150000, prefs.getInt("gold", 0));
    }

    @Test
    public void theGoldPackSellsUnderItsIdWhenTheGameStartsAgain() throws Exception {
        // A first launch is stopped before the one under test, so the purchase happens on the
        // game's second start.
        GameDriver.onMenu().stop();
        driver = GameDriver.onMenu();
        RunnerGame game = driver.game();
        int gold = game.gold;

        ((PurchaseManagerGoogleBilling) game.billing).addPurchase("com.gold.runner.50000");
        buy(game, "com.gold.runner.50000");
        assertEquals(gold + 50000, game.gold);
    }

    @Test
    public void aRestoreGrantsWhatTheAccountOwns() throws Exception {
        driver = GameDriver.onMenu();
        RunnerGame game = driver.game();

        // Setting the listener with nothing owned grants nothing; once the account owns the full
        // ads-off product, setting it again grants it, which is how a restore works.
        game.setPurchaseListener(granting(game));
        assertTrue(game.adsEnabled);
        assertFalse(game.unlockedAll);

        ((PurchaseManagerGoogleBilling) game.billing).addPurchase("com.ads.runner.disable");
        game.setPurchaseListener(granting(game));
        assertFalse(game.adsEnabled);
        assertTrue(game.unlockedAll);
        assertTrue(GameDriver.prefs().getBoolean("unlockedAll", false));
    }

    @Test
    public void withNoAdReadyNothingIsShownAndThePlayerIsToldThereIsNoVideo() {
        driver = GameDriver.launch();
        RunnerGame game = driver.game();
        List<String> rewards = new CopyOnWriteArrayList<>();
        List<String> ready = new CopyOnWriteArrayList<>();
        // the loaded ad is shown: no ad is ready until the next one has loaded
        game.showRewardAd(recording(rewards));

        // Right after a show no ad is ready, so registering the listener reports nothing yet.
        assertFalse(game.isRewardedAdReady());
        game.rewardListener = recording(ready);
        game.registerRewardListener();
        assertEquals(List.of(), ready);
        // This second show comes with no ad ready, so in the end only the first show's reward,
        // value 20, is recorded.
        game.showRewardAd(recording(rewards));
        // what the video buttons do when no ad is ready
        game.showToast(game.getLocalizedString("noVideoStr"));
        // Waits until the next ad has loaded and the toast is up; the first show's reward also
        // arrives during this wait.
        driver.runUntil(() -> ready.contains("ready") && ShadowToast.getTextOfLatestToast() != null, 10);

        assertEquals(List.of("/20"), rewards);
        assertEquals("No video available now", ShadowToast.getTextOfLatestToast());
        assertTrue(game.isRewardedAdReady());
        assertTrue(ready.contains("ready"));
    }

    /** As the shop's buy buttons do: buys the product and hands what is bought to handlePurchase. */
    static void buy(RunnerGame game, String product) {
        // Grants come only from the transaction that billing hands back, so a product the account
        // does not own grants nothing.
        game.addPurchaseListener(product, granting(game));
    }

    static RunnerGame.PurchaseListener granting(RunnerGame game) {
        return new RunnerGame.PurchaseListener() {
            @Override
            public void onPurchase(Transaction transaction) {
                game.handlePurchase(transaction);
            }
        };
    }

    /**
     * Events are recorded in arrival order; callers pass a CopyOnWriteArrayList, which can be
     * appended to while the test thread reads it.
     */
    static GameServices.RewardListener recording(List<String> events) {
        return new GameServices.RewardListener() {
            @Override
            public void onReward(String name, int value) {
                events.add(name + "/" + value);
            }

            @Override
            public void onRewardReady() {
                events.add("ready");
            }
        };
    }
}
