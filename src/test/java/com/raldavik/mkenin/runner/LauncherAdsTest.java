package com.raldavik.mkenin.runner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.cleversolutions.ads.LastPageAdContent;
import com.cleversolutions.ads.android.CASBannerView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.raldavik.mkenin.runner.states.ShopScreen;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The launcher's interstitial and banner for the game, through the ad-mediation SDK and Yandex. */
@RunWith(RobolectricTestRunner.class)
public class LauncherAdsTest extends GameTestBase {
    @After
    public void emptyTheRemoteConfig() {
        // The remote config instance outlives the test, so a value left here would reach the next
        // launch in this JVM.
        FirebaseRemoteConfig.getInstance().setValueForTest("showFullScreenShopQuit", null);
    }

    /** Launches the game and waits until the ad-mediation SDK has started, with the app's own ad as its only ad. */
    AndroidLauncher launchWithTheMediationsOwnAd() {
        driver = GameDriver.launch();
        // the SDK's session (statics, kept over this JVM's tests) last saw an earlier test's activity paused, and
        // shows no fullscreen ad while paused: the player leaves this one and comes back, which it follows
        driver.start.controller.pause().resume();
        // with no settings server the SDK starts after 10 s (of the main looper's clock)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        driver.launcher().adManager.setLastPageAd(new LastPageAdContent("https://example.com/game"));
        return driver.launcher();
    }

    /** The impression of an ad of the given format that analytics was told of, or null. */
    static String impression(String format) {
        return LauncherServicesTest.logged("FirebaseAnalytics").stream()
                .filter(event -> event.startsWith("logEvent ad_impression ") && event.contains("ad_format=" + format))
                .findFirst().orElse(null);
    }

    @Test
    public void anInterstitialComesFromTheMediationFirstAndItsImpressionGoesToAnalytics() {
        AndroidLauncher launcher = launchWithTheMediationsOwnAd();
        // Drops the launch's log, so impression() finds only the event of the show below.
        ShadowLog.clear();

        assertTrue(driver.game().showInterstitialAd("full"));
        // The impression reaches analytics only after the game has run for a while, not at the
        // show call.
        driver.runUntil(() -> impression("Interstitial") != null, 10);

        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The format is spelled per source: the mediation logs "Interstitial", Yandex
        // "interstitial".
        assertTrue(impression("Interstitial"), impression("Interstitial").contains("ad_platform=LastPageAd"));
        assertTrue(LauncherServicesTest.logged("FirebaseAnalytics").contains(
                "logEvent showFullScreen Bundle[{full_text=showFullScreen, image_name=runnerball2}]"));
        // Showing the mediation's ad leaves the Yandex interstitial loaded for later.
        assertTrue(launcher.interstitialAd.isLoaded());
    }

    @Test
    public void withNoMediationAdTheYandexInterstitialIsShownElseLoaded() {
        // No last-page ad and no 11 s idle here, so the mediation has no ad and Yandex's is shown
        // once loaded.
        driver = GameDriver.launch();
        AndroidLauncher launcher = driver.launcher();
        driver.runUntil(() -> launcher.interstitialAd.isLoaded(), 10);
        ShadowLog.clear();

        assertTrue(driver.game().showInterstitialAd("full"));
        assertTrue(impression("interstitial"), impression("interstitial").contains("ad_platform=Yandex"));
        assertTrue(impression("interstitial"), impression("interstitial").contains("value=0.0015"));
        // A show spends the loaded ad. A second show before the reload returns false, and a new ad
        // then loads.
        assertFalse(launcher.interstitialAd.isLoaded());

        assertFalse(driver.game().showInterstitialAd("full"));
        driver.runUntil(() -> launcher.interstitialAd.isLoaded(), 10);
    }

    @Test
    public void theShopsBackButtonShowsAnInterstitialWhenTheRemoteConfigSaysSo() throws Exception {
        FirebaseRemoteConfig.getInstance().setValueForTest("showFullScreenShopQuit", "true");
        driver = GameDriver.onMenu();
        driver.tap(driver.image("basket", 0, 0));
        driver.runUntil(() -> driver.top() instanceof ShopScreen, 10);
        driver.tap(driver.image("levelsButtons", 256, 0));

        // With no mediation ad set up, the shop's interstitial is Yandex's, whose log names the ad
        // unit.
        assertTrue(LauncherServicesTest.logged("YandexMobileAds").contains("interstitial R-M-1755797-2: show"));
        assertTrue(impression("interstitial") != null);
    }

    @Test
    public void theBannerAtTheBottomShowsTheMediationsAdAndTheGameHidesAndShowsIt() {
        AndroidLauncher launcher = launchWithTheMediationsOwnAd();
        CASBannerView banner = launcher.bannerView;
        // the banner asks for its next ad after the refresh interval
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        // The banner holds one child view once an ad is in it. LauncherStart reads the same count.
        driver.runUntil(() -> banner.getChildCount() == 1 && impression("Banner") != null, 10);

        assertTrue(banner.isShown());
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertTrue(LauncherServicesTest.logged("FirebaseAnalytics").stream().anyMatch(event -> event.startsWith("logEvent showBanner ")));
        driver.game().hideBanner();
        // The game's hide and show reach the view only after the driver has run frames.
        driver.run(0.1);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        driver.game().showBanner();
        driver.run(0.1);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void withAdsDisabledByAPurchaseThereIsNoBannerNorInterstitial() {
        driver = GameDriver.launch("adsDisable", false);
        driver.game().showBanner();
        driver.run(0.1);

        // No banner view is created, even by the showBanner call above.
        assertNull(driver.launcher().bannerView);
        assertFalse(driver.game().showInterstitialAd("full"));
        // Yandex is never asked to show any ad.
        assertFalse(LauncherServicesTest.logged("YandexMobileAds").stream().anyMatch(event -> event.contains("show")));
    }
}
