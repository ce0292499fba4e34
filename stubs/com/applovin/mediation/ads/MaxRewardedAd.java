// Stand-in for the AppLovin MAX SDK's rewarded ad (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): one instance per ad unit.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();

    private MaxRewardedAd(String adUnitId) {
        super("MAX rewarded", adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        return INSTANCES.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    /**
     * This does nothing, unlike MAX's, which changes the showing activity.
     */
    public static void updateActivity(Activity activity) {
    }
}
