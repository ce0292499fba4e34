package com.cleversolutions.adapters;

import static org.junit.Assert.assertEquals;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.RecordingCallback;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each network found by the registry, through a manager built as the launcher builds it: its ads load and show. */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest extends CasTestBase {

    /**
     * The SDK key every settings string here is built with. WaterfallRulesTest reuses it and
     * contrasts it with a key AppLovin's account does not hold.
     */
    static final String KEY = "applovin-sdk-key-5151";

    /** The launcher's manager on settings of the one provider, with a banner where the provider names a banner unit. */
    void showsEachAdType(String provider, String network, String instance) throws Exception {
        // The provider's second colon-separated field is its banner unit. For example,
        // "IronSource::0:1" splits into "IronSource", "", "0", "1", so no banner is expected. A
        // provider without a colon throws here.
        showsEachAdType(settings(KEY, provider), network, instance, !provider.split(":")[1].isEmpty(), CLICKED);
    }

    @Test
    public void adMob() throws Exception {
        showsEachAdType("AdMob:ca-app-pub-5151/banner:ca-app-pub-5151/interstitial:ca-app-pub-5151/rewarded", "AdMob", "AdMob");
    }

    @Test
    public void yandex() throws Exception {
        showsEachAdType("Yandex:R-M-1755797-1:R-M-1755797-2:R-M-1755797-3", "Yandex", "Yandex");
    }

    @Test
    public void appLovinZones() throws Exception {
        showsEachAdType("AppLovin:applovin-zone-banner:applovin-zone-interstitial:applovin-zone-rewarded", "AppLovin", "AppLovin");
    }

    @Test
    public void max() throws Exception {
        // MAX names the network that filled its ad: AppLovin's own here
        showsEachAdType("MAX:max-banner:max-interstitial:max-rewarded", "AppLovin", "MAX");
    }

    @Test
    public void unity() throws Exception {
        showsEachAdType("Unity:unity-banner:unity-interstitial:unity-rewarded:unity-game-5151", "Unity", "Unity");
    }

    @Test
    public void vungle() throws Exception {
        showsEachAdType("Vungle:vungle-banner:vungle-interstitial:vungle-rewarded:vungle-app-5151", "Vungle", "Vungle");
    }

    @Test
    public void myTarget() throws Exception {
        showsEachAdType("myTarget:5151001:5151002:5151003", "myTarget", "myTarget");
    }

    @Test
    public void ironSource() throws Exception {
        // demand only: instances for the interstitial and the rewarded video, no banner
        showsEachAdType("IronSource::0:1", "IronSource", "IronSource");
    }

    @Test
    public void ironSourcesCallbacksReachTheAgentOfTheirAdType() throws Exception {
        // one instance for both ad types: the SDK's callbacks name it alone, its listeners tell the types apart; after a
        // show, the instance's new agents take its callbacks
        server.putSettings(ID, settings(KEY, "IronSource::0:0"));
        // Instance 0 serves both the interstitial and the rewarded ad.
        AdManager manager = CAS.newManagerBuilder().withManagerId(ID)
                .withAdTypes(AdType.Interstitial, AdType.Rewarded).withTestAdMode(false).initialize(activity);
        // The second round checks that the agents made after the first shows, not the ones that
        // showed, get the instance's callbacks.
        for (int round = 0; round < 2; round++) {
            await(() -> manager.isInterstitialReady() && manager.isRewardedReady());
            RecordingCallback interstitial = new RecordingCallback();
            RecordingCallback rewarded = new RecordingCallback();
            // One ad is on screen at a time, so each callback's list holds only its own ad's
            // events.
            manager.showInterstitial(activity, interstitial);
            await(() -> interstitial.events.contains("closed"));
            manager.showRewarded(activity, rewarded);
            await(() -> rewarded.events.contains("closed"));
            // The interstitial reports "complete" as the rewarded ad does.
            assertEquals(List.of("shown", "clicked", "complete", "closed"), interstitial.events);
            assertEquals(AdType.Interstitial, interstitial.shown.getAdType());
            assertEquals(List.of("shown", "clicked", "complete", "closed"), rewarded.events);
            assertEquals(AdType.Rewarded, rewarded.shown.getAdType());
        }
    }

    @Test
    public void inMobi() throws Exception {
        showsEachAdType("InMobi:5151101:5151102:5151103:inmobi-account-5151", "InMobi", "InMobi");
    }

    @Test
    public void inMobisBannerIsDestroyedWhenTheNextReplacesIt() throws Exception {
        // A 1 s refresh makes a second banner replace the first well within the waits below.
        CAS.getSettings().setBannerRefreshInterval(1);
        server.putSettings(ID, settings(KEY, "InMobi:5151101:5151102:5151103:inmobi-account-5151"));
        AdManager manager = CAS.newManagerBuilder().withManagerId(ID)
                .withAdTypes(AdType.Banner).withTestAdMode(false).initialize(activity);
        RecordingCallback banners = new RecordingCallback();
        attachBanner(manager, banners);

        // a second banner shown a second later: the first is released with its InMobi banner
        await(() -> banners.events.size() >= 2);
        // The destroy is seen only through the adapter's log under the "InMobi" tag, naming the
        // banner unit from the settings.
        await(() -> ShadowLog.getLogsForTag("InMobi").stream().anyMatch(log -> log.msg.equals("banner 5151101: destroy")));
    }
}
