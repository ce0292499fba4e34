package com.cleversolutions.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.cleversolutions.AEvent;
import com.cleversolutions.CasTestBase;
import com.cleversolutions.adapters.admob.AdMobBiddingAgent;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.RecordingCallback;
import com.cleversolutions.internal.bidding.BidRequestEncoder;
import com.cleversolutions.internal.mediation.NetworkConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a waterfall of these networks rests on, and AdMob's custom event. */
@RunWith(RobolectricTestRunner.class)
public class WaterfallRulesTest extends CasTestBase {

    /**
     * The fallback second in each waterfall below. Both tests expect it to fill both ad types.
     */
    static final String YANDEX = "Yandex:R-M-1755797-1:R-M-1755797-2:R-M-1755797-3";

    /** The network that the launcher's manager shows its interstitial and rewarded ad from, on the given settings. */
    List<String> shownFrom(String settings) throws Exception {
        // The settings must be on the server under ID before the manager is built, since
        // initializing requests them.
        server.putSettings(ID, settings);
        AdManager manager = CAS.newManagerBuilder().withManagerId(ID)
                .withAdTypes(AdType.Interstitial, AdType.Rewarded).withTestAdMode(false).initialize(activity);
        await(() -> manager.isInterstitialReady() && manager.isRewardedReady());
        RecordingCallback interstitial = new RecordingCallback();
        RecordingCallback rewarded = new RecordingCallback();
        // The rewarded ad is shown only after the interstitial closed, so the two callbacks never
        // share a show.
        manager.showInterstitial(activity, interstitial);
        await(() -> interstitial.events.contains("closed"));
        manager.showRewarded(activity, rewarded);
        await(() -> rewarded.events.contains("closed"));
        // The interstitial's network first, then the rewarded ad's.
        return List.of(interstitial.shown.getNetworkName(), rewarded.shown.getNetworkName());
    }

    @Test
    public void noFillFromTheFirstNetworkMovesToTheNext() throws Exception {
        // AdMob's account holds none of these units
        assertEquals(List.of("Yandex", "Yandex"),
                shownFrom(settings(NetworksTest.KEY, "AdMob:ca-app-pub-5151/x:ca-app-pub-5151/y:ca-app-pub-5151/z", YANDEX)));
    }

    @Test
    public void aNetworkWhoseSdkFailsToInitializeIsSkipped() throws Exception {
        // AppLovin's SDK refuses a key its account does not hold
        assertEquals(List.of("Yandex", "Yandex"), shownFrom(settings("unknown-key",
                "AppLovin:applovin-zone-banner:applovin-zone-interstitial:applovin-zone-rewarded", YANDEX)));
    }

    /** What AdMob's listeners are told, as the custom event's caller. */
    static class AdMobListener implements CustomEventInterstitialListener, CustomEventBannerListener {
        /**
         * A thread-safe list, since the assertions read it while listener calls may still be
         * adding to it.
         */
        final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onAdLoaded() { events.add("loaded"); }
        @Override public void onAdLoaded(View view) { events.add("loaded view"); }
        @Override public void onAdFailedToLoad(AdError error) { events.add("failed " + error.getCode()); }
        @Override public void onAdOpened() { events.add("opened"); }
        @Override public void onAdClosed() { events.add("closed"); }
    }

    @Test
    public void theCustomEventPassesACasLoadAndItsFailureToAdMobsListener() throws Exception {
        AEvent event = new AEvent();
        AdMobListener listener = new AdMobListener();
        MediationAdRequest request = new MediationAdRequest() {
        };
        // no CAS unit waits: AdMob is told no fill
        event.requestBannerAd(activity, listener, "{\"cpm\":1.0}", AdSize.BANNER, request, null);
        event.requestInterstitialAd(activity, listener, "{\"cpm\":1.0}", request, null);

        // CAS's AdMob interstitial unit, asked for a bid above 2.0
        AdMobBiddingAgent unit = new AdMobBiddingAgent(2, new NetworkConfig("AdMob", "", "{}", 0),
                "ca-app-pub-5151/interstitial", new AdRequest.Builder());
        // Runs what is queued on the main looper before the bid is asked for.
        shadowOf(Looper.getMainLooper()).idle();
        // 2.0 is the floor each line item's cpm is compared with below.
        new BidRequestEncoder(activity).requestBid(unit, 2.0);
        // a line item above the floor: AdMob goes on to it; one without a price, taken as a step below the last
        // (2.6, still above the floor): on to it too; one under the floor: the custom event takes the load
        event.requestInterstitialAd(activity, listener, "{\"cpm\":3.0,\"next\":2.6}", request, null);
        // No price: taken as 2.6, the "next" of the item before, which is still above 2.0.
        event.requestInterstitialAd(activity, listener, "{}", request, null);
        event.requestInterstitialAd(activity, listener, "{\"cpm\":1.0}", request, null);
        // Shows the ad loaded by the line item under the floor, which gives "opened" and "closed".
        event.showInterstitial();

        // 3 is AdMob's no-fill code. Two failures come from before the bid, and two from the items
        // AdMob moves on from.
        assertEquals(List.of("failed 3", "failed 3", "failed 3", "failed 3", "loaded", "opened", "closed"), listener.events);
    }
}
