/*
 * Robolectric tests of the ad manager as the game's launcher uses it: initialization against the
 * test settings server, with no server and offline, then readiness and show results for
 * interstitial and rewarded ads. Most tests go through initialized(), which builds a manager and
 * blocks until the init listener has added a "success error" entry to the shared init list. A
 * house ad set with setLastPageAd is what lets anything show here. The load-callback tests hold
 * the SDK's worker thread so a callback is registered before test-mode loads finish.
 */
package com.cleversolutions.ads.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.LastPageAdContent;
import com.cleversolutions.basement.CallScheduler;
import com.cleversolutions.internal.RemoteSettingsLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CASTest extends CasTestBase {

    /**
     * One entry per init-listener call, success then error, e.g. "true null" on success;
     * copy-on-write because the listener runs off the test thread.
     */
    private final List<String> init = new CopyOnWriteArrayList<>();

    /** The launcher's call, with the ad types it names. */
    private AdManager initialize(boolean testMode, AdType... types) {
        // The manager is built with exactly the given types; a type left out fails on show with
        // "Manager is disabled", as the last test asserts.
        return CAS.newManagerBuilder()
                .withManagerId(ID)
                .withInitListener((success, error) -> init.add(success + " " + error))
                .withAdTypes(types)
                .withTestAdMode(testMode)
                .initialize(activity);
    }

    /** Holds the SDK's worker thread, where test mode loads at once, until the latch is counted down. */
    private static CountDownLatch holdWorker() {
        CountDownLatch release = new CountDownLatch(1);
        // The posted task blocks the worker on the latch, so loads run on that worker wait behind
        // it; an interrupt just ends the task.
        CallScheduler.INSTANCE.postWorker(() -> { try { release.await(); } catch (InterruptedException e) { } });
        return release;
    }

    private AdManager initialized(AdType... types) throws InterruptedException {
        AdManager manager = initialize(false, types);
        // Blocks until the init listener has fired once, whatever it reported.
        await(() -> !init.isEmpty());
        return manager;
    }

    @Test
    public void initializesWithTheServersSettingsAndReportsToItsListener() throws Exception {
        initialized(AdType.Banner, AdType.Interstitial, AdType.Rewarded);

        assertEquals(List.of("true null"), init);
        // The first request the server saw is the settings request, which starts with the manager
        // id and the requested types.
        assertTrue(server.getRequests().get(0).startsWith("id=" + ID + "&v=2.8.4&types=7"));
        // the server's inter_delay becomes the interstitial interval
        assertEquals(30, CAS.getSettings().getInterstitialInterval());
    }

    @Test
    public void startsWithNoSettingsWhenNoServerIsSet() throws Exception {
        // With the server property cleared, the settings loader has no server to ask.
        System.clearProperty(RemoteSettingsLoader.SERVER_PROPERTY);

        AdManager manager = initialized(AdType.Interstitial);

        // after the 10 s wait for settings, with no cache
        assertEquals(List.of("true null"), init);
        // Initialization still reports success, but with no house ad set nothing is ready.
        assertFalse(manager.isInterstitialReady());
    }

    @Test
    public void reportsNoNetworkWhenOffline() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        initialized(AdType.Rewarded);

        assertEquals(List.of("false No network"), init);
        // Offline, initialization fails before any settings request reaches the server.
        assertTrue(server.getRequests().isEmpty());
    }

    @Test
    public void nothingIsReadyWithNoNetworkFoundAndShowingFailsWithNoFill() throws Exception {
        AdManager manager = initialized(AdType.Banner, AdType.Interstitial, AdType.Rewarded);
        RecordingCallback interstitial = new RecordingCallback();
        RecordingCallback rewarded = new RecordingCallback();

        assertFalse(manager.isInterstitialReady());
        assertFalse(manager.isRewardedReady());
        manager.showInterstitial(activity, interstitial);
        manager.showRewarded(activity, rewarded);
        // Both show calls report asynchronously, so the test waits until each callback holds an
        // event.
        await(() -> !interstitial.events.isEmpty() && !rewarded.events.isEmpty());

        assertEquals(List.of("failed: No Fill"), interstitial.events);
        assertEquals(List.of("failed: No Fill"), rewarded.events);
    }

    @Test
    public void showsTheHouseAdThroughTheSameShowCall() throws Exception {
        AdManager manager = initialized(AdType.Interstitial);
        // The house ad makes the interstitial ready at once.
        manager.setLastPageAd(new LastPageAdContent("https://example.com/game"));
        RecordingCallback callback = new RecordingCallback();

        assertTrue(manager.isInterstitialReady());
        manager.showInterstitial(activity, callback);
        await(() -> callback.shown != null);
        // The house ad opens as a dialog, so Robolectric's latest dialog is the one it showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("LastPageAd", callback.shown.getNetworkName());
        assertEquals(AdType.Interstitial, callback.shown.getAdType());
        assertEquals(2, callback.shown.getState());
        // Dismissing the dialog ends the impression; the expected order is shown, complete, then
        // closed.
        dialog.dismiss();
        await(() -> callback.events.contains("closed"));

        assertEquals(List.of("shown", "complete", "closed"), callback.events);
    }

    @Test
    public void loadFailuresAreDispatchedToTheLoadCallbacks() throws Exception {
        List<String> loads = new CopyOnWriteArrayList<>();
        // the loads wait until the callback is in place, as an app adds it before they end
        CountDownLatch added = holdWorker();
        AdManager manager = initialize(true, AdType.Interstitial, AdType.Rewarded);
        manager.getLoadCallbacks().add(new AdLoadCallback() {
            @Override public void onAdLoaded(AdType type) { loads.add("loaded " + type); }
            @Override public void onAdFailedToLoad(AdType type, AdError error) { loads.add(type + " " + error); }
        });
        added.countDown();
        // One entry per built type, Interstitial and Rewarded.
        await(() -> loads.size() == 2);

        // test mode: the demo settings name each network without its ad units, a configuration error
        assertTrue(loads.contains("Interstitial 6: Invalid configuration"));
        assertTrue(loads.contains("Rewarded 6: Invalid configuration"));
    }

    @Test
    public void aHouseAdCountsAsLoaded() throws Exception {
        List<String> loads = new CopyOnWriteArrayList<>();
        // the load waits until the house ad and the callback are in place, as an app sets them before it ends
        CountDownLatch placed = holdWorker();
        AdManager manager = initialize(true, AdType.Rewarded);
        manager.setLastPageAd(new LastPageAdContent("https://example.com/game"));
        manager.getLoadCallbacks().add(new AdLoadCallback() {
            @Override public void onAdLoaded(AdType type) { loads.add("loaded " + type); }
            @Override public void onAdFailedToLoad(AdType type, AdError error) { loads.add(type + " " + error); }
        });
        placed.countDown();
        await(() -> !loads.isEmpty());

        // With the house ad set, the rewarded load reports loaded instead of the configuration
        // error seen in the previous test.
        assertEquals(List.of("loaded Rewarded"), loads);
    }

    @Test
    public void anInterstitialWaitsTheIntervalAfterTheLastOneClosed() throws Exception {
        AdManager manager = initialized(AdType.Interstitial);
        manager.setLastPageAd(new LastPageAdContent("https://example.com/game"));
        RecordingCallback first = new RecordingCallback();
        manager.showInterstitial(activity, first);
        await(() -> first.shown != null);
        // Closing the first interstitial is what starts the interval.
        ShadowDialog.getLatestDialog().dismiss();
        await(() -> first.events.contains("closed"));
        RecordingCallback second = new RecordingCallback();

        // the server set 30 s between interstitials
        assertFalse(manager.isInterstitialReady());
        // Showing anyway fails with the interval message rather than opening the house ad again.
        manager.showInterstitial(activity, second);
        await(() -> !second.events.isEmpty());

        assertEquals(List.of("failed: Interval between impressions Ad has not yet passed"), second.events);
    }

    @Test
    public void aTypeTheManagerWasNotBuiltWithIsNotShown() throws Exception {
        // Built with Rewarded only, so the interstitial stays disabled even with a house ad set.
        AdManager manager = initialized(AdType.Rewarded);
        manager.setLastPageAd(new LastPageAdContent("https://example.com/game"));
        RecordingCallback callback = new RecordingCallback();

        assertFalse(manager.isInterstitialReady());
        manager.showInterstitial(activity, callback);
        await(() -> !callback.events.isEmpty());

        assertEquals(List.of("failed: Manager is disabled"), callback.events);
        // No dialog was opened at all.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
