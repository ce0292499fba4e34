package com.cleversolutions.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;
import com.cleversolutions.ads.android.RecordingCallback;
import com.cleversolutions.internal.mediation.MediationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The branches that the adapters of Chartboost, Kidoz and Tapjoy add: whose ad each SDK event reaches. */
@RunWith(RobolectricTestRunner.class)
public class Networks3RulesTest extends CasTestBase {

    @Before
    public void newNetworks() {
        // Each test starts from networks that no earlier test initialized, as in Networks3Test.
        MediationManager.INSTANCE.initSecondProcess(activity);
        MediationManager.INSTANCE.setSecondProcessInitialized(null);
    }

    /** The launcher's manager on the settings shows its ads of the types in turn; what each callback heard. */
    List<RecordingCallback> show(String settings, AdType... types) throws Exception {
        server.putSettings(ID, settings);
        AdManager manager = CAS.newManagerBuilder().withManagerId(ID)
                .withAdTypes(AdType.Interstitial, AdType.Rewarded).withTestAdMode(false).initialize(activity);
        List<RecordingCallback> shown = new ArrayList<>();
        // Types may repeat. Each ad is closed before the next one is awaited, so ads show one at a
        // time in the order given.
        for (AdType type : types) {
            RecordingCallback callback = new RecordingCallback();
            if (type == AdType.Interstitial) {
                await(manager::isInterstitialReady);
                manager.showInterstitial(activity, callback);
            } else {
                await(manager::isRewardedReady);
                manager.showRewarded(activity, callback);
            }
            await(() -> callback.events.contains("closed"));
            shown.add(callback);
        }
        return shown;
    }

    /**
     * The interstitial and rewarded units are the same location, "chartboost-rewarded". The banner
     * unit is unused because the manager loads no banners.
     */
    @Test
    public void chartboostsDelegateTellsEachEventToTheAdOfItsTypeAtTheLocation() throws Exception {
        // the interstitial and the rewarded video at one location: one delegate hears both
        List<RecordingCallback> shown = show(Networks3Test.settings(Networks3Test.KEYS,
                "Chartboost:chartboost-banner:chartboost-rewarded:chartboost-rewarded"), AdType.Interstitial, AdType.Rewarded);
        for (RecordingCallback callback : shown) {
            assertEquals("Chartboost", callback.shown.getNetworkName());
            // the rewarded video's completion reaches the rewarded ad alone
            assertEquals(List.of("shown", "clicked", "complete", "closed"), callback.events);
        }
        assertEquals(AdType.Interstitial, shown.get(0).shown.getAdType());
        assertEquals(AdType.Rewarded, shown.get(1).shown.getAdType());
    }

    @Test
    public void kidozsControllerPresentsItsAdAgainOnceReloaded() throws Exception {
        // The second interstitial can only show once Kidoz has reloaded after the first.
        List<RecordingCallback> shown = show(Networks3Test.settings(Networks3Test.KEYS, "Kidoz:-:-:-"),
                AdType.Interstitial, AdType.Rewarded, AdType.Interstitial);
        for (RecordingCallback callback : shown) {
            assertEquals("Kidoz", callback.shown.getNetworkName());
            assertEquals(List.of("shown", "complete", "closed"), callback.events);
        }
    }

    @Test
    public void aTapjoyPlacementWithoutContentIsNoFillWhileTheOtherShows() throws Exception {
        // the interstitial placement has no content: Yandex's interstitial follows at once, without waiting out
        // Tapjoy's 10 s load timeout; the rewarded placement shows
        long start = SystemClock.uptimeMillis();
        // Tapjoy is at position 0 and Yandex at 1 of every waterfall.
        List<RecordingCallback> shown = show(Networks3Test.settings(Networks3Test.KEYS,
                "Tapjoy:-:tapjoy-none:tapjoy-rewarded", WaterfallRulesTest.YANDEX), AdType.Interstitial, AdType.Rewarded);
        // uptimeMillis follows the looper clock that await advances, so this measures the SDK's
        // time, not wall time.
        assertTrue(SystemClock.uptimeMillis() - start < 10_000);
        assertEquals("Yandex", shown.get(0).shown.getNetworkName());
        assertEquals("Tapjoy", shown.get(1).shown.getNetworkName());
        assertEquals(List.of("shown", "clicked", "complete", "closed"), shown.get(1).events);
    }
}
