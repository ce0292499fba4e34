package com.cleversolutions.adapters;

import static org.junit.Assert.assertEquals;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.ads.AdError;
import com.cleversolutions.ads.AdLoadCallback;
import com.cleversolutions.ads.AdManager;
import com.cleversolutions.ads.AdType;
import com.cleversolutions.ads.android.CAS;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The networks' adapters map their SDK's load errors to the codes the manager reports. */
@RunWith(RobolectricTestRunner.class)
public class AdapterBranchesTest extends CasTestBase {

    /** The error that the launcher's manager reports for its first interstitial load, on the given settings. */
    int loadError(String settings) throws Exception {
        server.putSettings(ID, settings);
        AdManager manager = CAS.newManagerBuilder().withManagerId(ID)
                .withAdTypes(AdType.Interstitial).withTestAdMode(false).initialize(activity);
        // The list is copy-on-write because the failure may be reported on another thread than the
        // one running await.
        List<AdError> errors = new CopyOnWriteArrayList<>();
        manager.getLoadCallbacks().add(new AdLoadCallback() {
            @Override public void onAdLoaded(AdType type) { }
            @Override public void onAdFailedToLoad(AdType type, AdError error) { errors.add(error); }
        });
        await(() -> !errors.isEmpty());
        // Only the first failure counts; failures of later retries are ignored.
        return errors.get(0).getCode();
    }

    @Test
    public void eachSdksNoFillIsReportedAsNoFill() throws Exception {
        // units the accounts lack: Unity's NO_FILL, Vungle's code 1, myTarget's "no ad", InMobi's NO_FILL are code 3
        for (String provider : List.of("Unity:x:unity-none:x:unity-game-5151", "Vungle:x:vungle-none:x:vungle-app-5151",
                "myTarget:1:1:1", "InMobi:1:1:1:inmobi-account-5151"))
            assertEquals(provider, 3, loadError(settings(NetworksTest.KEY, provider)));
    }

    /**
     * "IronSource::0:1" has an empty banner unit, interstitial unit "0" and rewarded unit "1". The
     * replace swaps the app key that settings() writes.
     */
    @Test
    public void ironSourcesNotInitializedIsReportedAsAnInternalError() throws Exception {
        // an app key its account lacks: IronSource's loads fail with 508, which its adapter reports with code 0
        assertEquals(0, loadError(settings(NetworksTest.KEY, "IronSource::0:1")
                .replace("ironsource-app-5151", "ironsource-app-unknown")));
    }
}
