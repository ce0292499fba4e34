package com.cleversolutions.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.RecordingCallback;
import com.cleversolutions.ads.bidding.BidItem;
import com.cleversolutions.bidding.server.LocalBidder;
import com.cleversolutions.internal.mediation.MediationManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The auction before the waterfall, through a manager built as the launcher builds it, with the bidder stand-in: myTarget
 * and AdColony bid through it, Mintegral through its SDK's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BiddingTest extends CasTestBase {

    /**
     * Yandex is always the waterfall's provider at index 0.
     */
    static final String YANDEX = "Yandex:R-M-1755797-1:R-M-1755797-2:R-M-1755797-3";
    static final String MY_TARGET = "myTarget:5151001:5151002:5151003";
    static final String AD_COLONY = "AdColony:vz-banner-5151:vz-interstitial-5151:vz-rewarded-5151";
    /** Mintegral's SDK bids 2.0 for this unit. */
    static final String MINTEGRAL = "Mintegral:5151001:5151002:5151003";

    LocalBidder bidder;

    @Before
    public void startBidder() throws Exception {
        // As in Networks3Test, this gives the test networks that no earlier test initialized.
        MediationManager.INSTANCE.initSecondProcess(activity);
        MediationManager.INSTANCE.setSecondProcessInitialized(null);
        bidder = new LocalBidder(0);
        // The property holds the bidder's URL, so it is set after the bidder starts. It is cleared
        // after each test.
        System.setProperty(BidItem.BIDDER_PROPERTY, bidder.getUrl());
    }

    @After
    public void stopBidder() {
        bidder.stop();
        System.clearProperty(BidItem.BIDDER_PROPERTY);
    }

    /**
     * The network whose interstitial the launcher's manager shows, on settings whose waterfall holds Yandex at the
     * eCPM given (0: none) and then the bidding providers, each bidding for its interstitial unit.
     */
    String shownFrom(double waterfallEcpm, String... bidding) throws Exception {
        // settings() is parsed back from its string, so Banner, Interstitial and Rewarded are
        // separate arrays here and only Interstitial is extended.
        JSONObject settings = new JSONObject(settings(NetworksTest.KEY, YANDEX));
        JSONArray providers = settings.getJSONArray("providers");
        for (String provider : bidding) {
            String[] part = provider.split(":");
            // The bid unit is the interstitial unit itself, so the bidder's prices are keyed by
            // it, for example "5151002". Every bidder gets Mintegral's appId and appKey.
            JSONObject units = new JSONObject().put("inter_Id", part[2]).put("inter_rtb", part[2]).put("appId", "5151")
                    .put("appKey", "mintegral-key");
            // Yandex stays at 0, and the bidders take positions 1, 2 and so on.
            settings.getJSONArray("Interstitial").put(providers.length());
            providers.put(new JSONObject().put("net", part[0]).put("label", "").put("lvl", 0).put("settings", units.toString()));
        }
        // With 0, no iEcpm is written and the waterfall has no price.
        if (waterfallEcpm > 0)
            settings.put("iEcpm", new JSONArray().put(waterfallEcpm));
        server.putSettings(ID, settings.toString());
        AdManager manager = CAS.newManagerBuilder().withManagerId(ID)
                .withAdTypes(AdType.Interstitial).withTestAdMode(false).initialize(activity);
        // the waterfall's ad is ready before the auction ends: the load is reported once one side has won
        AtomicBoolean loaded = new AtomicBoolean();
        manager.getLoadCallbacks().add(new AdLoadCallback() {
            @Override public void onAdLoaded(AdType type) { loaded.set(true); }
            @Override public void onAdFailedToLoad(AdType type, AdError error) { }
        });
        await(loaded::get);
        RecordingCallback interstitial = new RecordingCallback();
        manager.showInterstitial(activity, interstitial);
        await(() -> interstitial.events.contains("closed"));
        assertEquals(CLICKED, interstitial.events);
        return interstitial.shown.getNetworkName();
    }

    @Test
    public void theAuctionsWinnerIsTheAdShown() throws Exception {
        // myTarget's interstitial unit bids 3.0 without delay.
        bidder.putBid("5151002", 3.0, 0);
        assertEquals("myTarget", shownFrom(0, MY_TARGET));
    }

    @Test
    public void aBidUnderTheWaterfallsPriceLosesToTheWaterfall() throws Exception {
        // 1.5 is under the waterfall's 2.0.
        bidder.putBid("5151002", 1.5, 0);
        assertEquals("Yandex", shownFrom(2.0, MY_TARGET));
        // the loss notice gives the reason (103) and the waterfall's price
        assertEquals(List.of("bid 5151002 1.5", "loss 5151002 103 2.0"), bidder.getLog().subList(0, 2));
    }

    @Test
    public void withNoBidTheWaterfallRuns() throws Exception {
        // the bidder holds no price for the unit
        assertEquals("Yandex", shownFrom(0, MY_TARGET));
        assertEquals("no bid 5151002", bidder.getLog().get(0));
    }

    @Test
    public void aTimedOutBidderIsLeftOut() throws Exception {
        // myTarget's bid would win, but it comes after the SDK stopped waiting for it
        bidder.putBid("5151002", 9.0, 8_000);
        // Mintegral wins with its own 2.0. The bidder's log has no notice for myTarget's late bid.
        assertEquals("Mintegral", shownFrom(0, MY_TARGET, MINTEGRAL));
        assertEquals(List.of("bid 5151002 9.0"), bidder.getLog());
    }

    @Test
    public void winAndLossNoticesGoToTheRightBidders() throws Exception {
        bidder.putBid("5151002", 3.0, 0);
        bidder.putBid("vz-interstitial-5151", 2.5, 0);
        // The bids are myTarget 3.0, AdColony 2.5 and Mintegral 2.0. A loss under another bid is
        // code 102, while a loss under the waterfall (above) is 103.
        assertEquals("myTarget", shownFrom(0, MY_TARGET, AD_COLONY, MINTEGRAL));
        // myTarget's bid is told its win when shown, at the next highest bid; the losers the price that won
        await(() -> bidder.getLog().containsAll(List.of("win 5151002 2.5", "loss vz-interstitial-5151 102 3.0")));
        // Mintegral's bid uses the same unit id as myTarget's. Its loss notice goes to its SDK's
        // log, not to the bidder.
        assertTrue(ShadowLog.getLogsForTag("Mintegral").stream().anyMatch(log -> log.msg.equals(
                "bid 5151002 2.0: loss notice, price not highest")));
    }
}
