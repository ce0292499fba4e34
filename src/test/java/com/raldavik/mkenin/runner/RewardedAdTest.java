package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.cleversolutions.ads.LastPageAdContent;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The order in which the launcher shows a rewarded ad. Alone in its class: the ad-mediation SDK keeps its scheduler in
 * statics, which a test after another launch in the same JVM would inherit.
 */
@RunWith(RobolectricTestRunner.class)
public class RewardedAdTest extends GameTestBase {
    @Test
    public void aRewardedAdComesFromTheMediationSdkFirstElseFromYandex() {
        driver = GameDriver.launch();
        RunnerGame game = driver.game();
        AndroidLauncher launcher = driver.launcher();
        // Written by the reward callback and read by the runUntil condition.
        List<String> rewards = new CopyOnWriteArrayList<>();
        // with no settings server the SDK starts after 10 s (of the main looper's clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // With the last-page ad set, the mediation has an ad ready, so its ad is the one shown
        // first.
        launcher.adManager.setLastPageAd(new LastPageAdContent("https://example.com/game"));

        assertTrue(game.isRewardedAdReady());
        game.showRewardAd(RunnerGameTest.recording(rewards));
        driver.runUntil(() -> ShadowDialog.getLatestDialog() != null, 10);
        Dialog houseAd = ShadowDialog.getLatestDialog();
        assertTrue(houseAd.isShowing());
        assertTrue(launcher.rewardedAd.isLoaded());
        // Dismissing the mediation's ad adds no reward: the list holds only the Yandex reward at
        // the end.
        houseAd.dismiss();
        driver.run(0.2);

        // Without the mediation's ad, the loaded Yandex rewarded ad is the one shown next.
        launcher.adManager.setLastPageAd(null);
        assertTrue(game.isRewardedAdReady());
        game.showRewardAd(RunnerGameTest.recording(rewards));
        driver.runUntil(() -> !rewards.isEmpty(), 10);
        assertEquals(List.of("/20"), rewards);
    }

}
