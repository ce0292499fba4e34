package com.cleversolutions.adapters;

import com.cleversolutions.CasTestBase;
import com.cleversolutions.internal.mediation.MediationManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Chartboost, Fyber and FairBid, Kidoz, Pangle, Mintegral, Tapjoy and AdColony, each found by the registry, through a
 * manager built as the launcher builds it: its ads load and show.
 */
@RunWith(RobolectricTestRunner.class)
public class Networks3Test extends CasTestBase {

    /** The network-level keys of the settings, each held by the account of its network's stand-in. */
    static final String[] KEYS = {"appId=5151", "signature=chartboost-signature", "AppID=5151", "Token=kidoz-token",
            "appKey=mintegral-key", "sdkKey=tapjoy-sdk-key-5151"};

    /** CasTestBase's settings of the providers, each provider's settings also holding the keys ("key=value"). */
    static String settings(String[] keys, String... providers) throws JSONException {
        // For example, with KEYS every provider's settings also gain appId=5151,
        // signature=chartboost-signature and the others, whatever its network.
        JSONObject settings = new JSONObject(CasTestBase.settings(NetworksTest.KEY, providers));
        JSONArray list = settings.getJSONArray("providers");
        for (int index = 0; index < list.length(); index++) {
            JSONObject provider = list.getJSONObject(index);
            JSONObject data = new JSONObject(provider.getString("settings"));
            // A key or value must not contain "=", since only the first two parts are used. Names
            // are case-sensitive, so "appId" and "AppID" are two entries.
            for (String key : keys)
                data.put(key.split("=")[0], key.split("=")[1]);
            provider.put("settings", data.toString());
        }
        return settings.toString();
    }

    /**
     * A new process's networks: each test's settings reach adapters that no earlier test initialized (Chartboost and
     * Mintegral initialize as soon as settings are applied, with or without their keys).
     */
    @Before
    public void newNetworks() {
        // Initializing the second process and then clearing its flag lets the next settings
        // initialize the networks again.
        MediationManager.INSTANCE.initSecondProcess(activity);
        MediationManager.INSTANCE.setSecondProcessInitialized(null);
    }

    /** The launcher's manager on settings of the one provider, its ads under the network's name. */
    void showsEachAdType(String provider, boolean banner, List<String> events) throws Exception {
        // The network's name is the provider's first part, and the expected instance id is that
        // same name.
        String network = provider.split(":")[0];
        showsEachAdType(settings(KEYS, provider), network, network, banner, events);
    }

    @Test
    public void chartboost() throws Exception {
        showsEachAdType("Chartboost:chartboost-banner:chartboost-interstitial:chartboost-rewarded", true, CLICKED);
    }

    @Test
    public void fyber() throws Exception {
        showsEachAdType("Fyber:5151001:5151002:5151003", true, CLICKED);
    }

    @Test
    public void fairBid() throws Exception {
        showsEachAdType("FairBid:5151001:5151002:5151003", true, CLICKED);
    }

    @Test
    public void kidoz() throws Exception {
        // Kidoz's ads are the publisher's (AppID), with no units; its interstitials report no click
        showsEachAdType("Kidoz:-:-:-", true, List.of("shown", "complete", "closed"));
    }

    @Test
    public void pangle() throws Exception {
        showsEachAdType("Pangle:pangle-banner:pangle-interstitial:pangle-rewarded", true, CLICKED);
    }

    @Test
    public void mintegral() throws Exception {
        // Mintegral's ads load from its SDK's bids
        showsEachAdType("Mintegral:5151001:5151002:5151003", true, CLICKED);
    }

    /**
     * With banner false, the "-" banner unit is never loaded.
     */
    @Test
    public void tapjoy() throws Exception {
        // Tapjoy has no banner
        showsEachAdType("Tapjoy:-:tapjoy-interstitial:tapjoy-rewarded", false, CLICKED);
    }

    @Test
    public void adColony() throws Exception {
        showsEachAdType("AdColony:vz-banner-5151:vz-interstitial-5151:vz-rewarded-5151", true, CLICKED);
    }
}
