// Stand-in for the AppLovin SDK's entry point (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README). The account holds the SDK key and the zones and MAX ad
// units of KEYS and UNITS: an instance for another key fails; a load of a unit or zone of the account fills, any
// other gets no fill (204). Events come on the main thread.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.impl.sdk.n;

import java.util.Set;

public class AppLovinSdk {
    public static final String VERSION = "11.4.4";
    /** The one log tag of the AppLovin stand-ins. */
    public static final String TAG = "AppLovinSdk";
    static final Set<String> KEYS = Set.of("applovin-sdk-key-5151");
    public static final Set<String> UNITS = Set.of("applovin-zone-banner", "applovin-zone-interstitial",
            "applovin-zone-rewarded", "max-banner", "max-interstitial", "max-rewarded");
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public final n coreSdk = new n();
    private final AppLovinSdkSettings settings;
    private final AppLovinTargetingData targetingData = new AppLovinTargetingData();
    private final AppLovinAdService adService = new AppLovinAdService();
    private String userIdentifier;

    private AppLovinSdk(AppLovinSdkSettings settings) {
        this.settings = settings;
    }

    /**
     * Each call makes a new instance, unlike AppLovin's, which keeps one per key.
     */
    public static AppLovinSdk getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        Log.i(TAG, "getInstance " + sdkKey);
        if (!KEYS.contains(sdkKey))
            throw new IllegalArgumentException("Unknown SDK key " + sdkKey);
        return new AppLovinSdk(settings);
    }

    public void initializeSdk(SdkInitializationListener listener) {
        Log.i(TAG, "initializeSdk");
        MAIN.post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }

    public void setMediationProvider(String provider) {
        Log.i(TAG, "mediation provider " + provider);
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public AppLovinTargetingData getTargetingData() {
        return targetingData;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public AppLovinAdService getAdService() {
        return adService;
    }

    /** Posts the answer to a load of the unit or zone on the main thread: filled, or no fill (204). */
    public static void load(String what, String unit, Runnable filled, java.util.function.IntConsumer failed) {
        Log.i(TAG, what + " " + unit + ": load");
        MAIN.post(() -> {
            if (UNITS.contains(unit)) {
                Log.i(TAG, what + " " + unit + ": loaded");
                filled.run();
            } else {
                Log.i(TAG, what + " " + unit + ": no fill");
                failed.accept(204);
            }
        });
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }
}
