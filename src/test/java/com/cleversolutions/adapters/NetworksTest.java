package com.cleversolutions.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.CASBannerView;
import com.cleversolutions.ads.android.RecordingCallback;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each network found by the registry, through a manager built as the launcher builds it: its ads load and show. */
@RunWith(RobolectricTestRunner.class)
public class NetworksTest extends CasTestBase {

    static final String KEY = "applovin-sdk-key-5151";

    /** The launcher's manager on settings of the one provider; its interstitial, rewarded ad and banner are shown. */
    void showsEachAdType(String provider, String network, String instance) throws Exception {
        server.putSettings(ID, settings(KEY, provider));
        AdManager manager = CAS.newManagerBuilder()
                .withManagerId(ID)
                .withAdTypes(AdType.Banner, AdType.Interstitial, AdType.Rewarded)
                .withTestAdMode(false)
                .initialize(activity);

        await(manager::isInterstitialReady);
        RecordingCallback interstitial = new RecordingCallback();
        manager.showInterstitial(activity, interstitial);
        await(() -> interstitial.events.contains("closed"));
        await(manager::isRewardedReady);
        RecordingCallback rewarded = new RecordingCallback();
        manager.showRewarded(activity, rewarded);
        await(() -> rewarded.events.contains("closed"));
        RecordingCallback banner = new RecordingCallback();
        CASBannerView view = new CASBannerView(activity, manager);
        view.setListener(banner);
        activity.addContentView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setAutoloadEnabled(true);
        await(() -> banner.shown != null);

        for (RecordingCallback shown : List.of(interstitial, rewarded, banner)) {
            assertEquals(network, shown.shown.getNetworkName());
            assertEquals(instance, shown.shown.getInstanceId());
        }
        assertEquals(List.of("shown", "clicked", "complete", "closed"), interstitial.events);
        // the rewarded ad was watched to the end: complete is the reward
        assertEquals(List.of("shown", "clicked", "complete", "closed"), rewarded.events);
        assertEquals(AdType.Banner, banner.shown.getAdType());
        assertEquals(1, view.getChildCount());
        assertTrue(banner.events.stream().noneMatch(e -> e.startsWith("failed")));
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
}
