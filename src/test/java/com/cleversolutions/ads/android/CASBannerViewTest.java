/*
 * Robolectric tests of CASBannerView, each building an AdManager on the test activity, attaching a
 * banner with a RecordingCallback and polling until the callback hears something, then checking
 * what the banner holds. They cover three cases: a house ad filling the banner, a test-mode load
 * failing to the show listener, and a repeated request with no usable network failing to the
 * manager's load callbacks instead.
 */
package com.cleversolutions.ads.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.LastPageAdContent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CASBannerViewTest extends CasTestBase {

    @Test
    public void aViewAttachedToTheActivityAsksItsManagerForABanner() throws Exception {
        // Test ad mode is off so the settings path is used; with it on, the load fails with a
        // configuration error, as the next test asserts.
        AdManager manager = CAS.newManagerBuilder()
                .withManagerId(ID)
                .withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)
                .withTestAdMode(false)
                .initialize(activity);
        // The house ad is set before the banner is attached, so its first request can be filled by
        // it and the listener reports the network as LastPageAd.
        manager.setLastPageAd(new LastPageAdContent("https://example.com/game"));
        RecordingCallback callback = new RecordingCallback();
        CASBannerView banner = attachBanner(manager, callback);
        // Polls until onShown has stored its Ad; shown is volatile, so the write from the SDK's
        // thread is seen here.
        await(() -> callback.shown != null);

        assertEquals(AdType.Banner, callback.shown.getAdType());
        assertEquals("LastPageAd", callback.shown.getNetworkName());
        // The house ad is asserted to be one TextView child whose text is the content's address.
        assertEquals(1, banner.getChildCount());
        assertEquals("https://example.com/game", ((TextView) banner.getChildAt(0)).getText().toString());
        // A failure before the show would leave a "failed: ..." entry even though shown was set
        // later, so the events are checked as well.
        assertTrue(callback.events.stream().noneMatch(e -> e.startsWith("failed")));
    }

    @Test
    public void aFailedRequestReachesTheListener() throws Exception {
        AdManager manager = CAS.newManagerBuilder()
                .withManagerId(ID)
                .withAdTypes(AdType.Banner)
                .withTestAdMode(true)
                .initialize(activity);
        RecordingCallback callback = new RecordingCallback();
        CASBannerView banner = attachBanner(manager, callback);
        // Waits on any event rather than on shown, since this request is expected to fail.
        await(() -> !callback.events.isEmpty());

        // test mode: the demo settings name each network without its ad units, a configuration error
        assertEquals("failed: Invalid configuration", callback.events.get(0));
        // A failed request leaves the banner with no child view.
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void aSecondRequestWithNoNetworkFailsToTheLoadCallbacks() throws Exception {
        // Copy-on-write because the init listener adds from an SDK thread while the test thread
        // reads.
        List<String> init = new CopyOnWriteArrayList<>();
        AdManager manager = CAS.newManagerBuilder()
                .withManagerId(ID)
                .withInitListener((success, error) -> init.add(success + " " + error))
                .withAdTypes(AdType.Banner)
                .withTestAdMode(false)
                .initialize(activity);
        List<String> loads = new CopyOnWriteArrayList<>();
        manager.getLoadCallbacks().add(new AdLoadCallback() {
            @Override public void onAdLoaded(AdType type) { loads.add("loaded " + type); }
            @Override public void onAdFailedToLoad(AdType type, AdError error) { loads.add(type + " " + error.getCode()); }
        });
        // Initialization must end before the banner is attached, so its requests see the server's
        // settings.
        await(() -> !init.isEmpty());
        // the server's settings name no network that has an adapter: the first request waits, the second fails
        attachBanner(manager, new RecordingCallback()).loadNextAd();
        await(() -> !loads.isEmpty());

        // Exactly one entry, so the first request gave no load callback at all; the second reports
        // type Banner with error code 3, in the format onAdFailedToLoad writes above.
        assertEquals(List.of("Banner 3"), loads);
    }
}
