// Stand-in for the AdColony SDK's entry point (com.adcolony:sdk, not on Maven Central; see README). Configuring it with
// an app id and the app's zones makes those zones valid and gives the SDK a version (empty before). The account's zones
// (ZONES, by zone type: 0 full screen, 1 banner; REWARDED for rewarded ones) fill a request of their type; any other
// valid zone gets no fill. A request's "adm" option (a bid's markup) fills as given. Events come on the main thread.
package com.adcolony.sdk;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AdColony {
    /** The one log tag of the AdColony stand-ins. */
    public static final String TAG = "AdColony";
    public static final Map<String, Integer> ZONES = Map.of("vz-banner-5151", 1, "vz-interstitial-5151", 0,
            "vz-rewarded-5151", 0);
    static final Set<String> REWARDED = Set.of("vz-rewarded-5151");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> configured = new HashSet<>();
    private static Context context;
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Application application, String appId, String... zoneIds) {
        Log.i(TAG, "configure " + appId + " " + String.join(" ", zoneIds));
        if (appId.isEmpty())
            return false;
        context = application;
        configured.addAll(Set.of(zoneIds));
        return true;
    }

    public static String getSDKVersion() {
        return context == null ? "" : "4.8.0";
    }

    public static AdColonyZone getZone(String zoneId) {
        return configured.contains(zoneId) ? zone(zoneId, ZONES.getOrDefault(zoneId, 0)) : null;
    }

    private static AdColonyZone zone(String zoneId, int type) {
        return new AdColonyZone(zoneId, ZONES.getOrDefault(zoneId, type), configured.contains(zoneId), REWARDED.contains(zoneId));
    }

    public static void setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
    }

    static AdColonyRewardListener getRewardListener() {
        return rewardListener;
    }

    /** Whether a request of the zone for the type fills, or with the markup of a bid; logged. */
    private static boolean fills(String what, String zoneId, int type, AdColonyAdOptions options) {
        // Fill here depends only on ZONES and an adm option, whereas AdColony decides fill through
        // its server.
        boolean fills = options.adm() != null || configured.contains(zoneId) && ZONES.getOrDefault(zoneId, -1) == type;
        Log.i(TAG, what + " " + zoneId + ": " + (fills ? "filled" : "not filled"));
        return fills;
    }

    public static void requestInterstitial(String zoneId, AdColonyInterstitialListener listener, AdColonyAdOptions options) {
        Log.i(TAG, "interstitial " + zoneId + ": request");
        MAIN.post(() -> {
            if (fills("interstitial", zoneId, 0, options))
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            else
                listener.onRequestNotFilled(zone(zoneId, 0));
        });
    }

    public static void requestAdView(String zoneId, AdColonyAdViewListener listener, AdColonyAdSize size, AdColonyAdOptions options) {
        Log.i(TAG, "banner " + size + " " + zoneId + ": request");
        MAIN.post(() -> {
            if (fills("banner", zoneId, 1, options))
                listener.onRequestFilled(new AdColonyAdView(context, zoneId, listener));
            else
                listener.onRequestNotFilled(zone(zoneId, 1));
        });
    }

    public static void collectSignals(AdColonySignalsListener listener) {
        MAIN.post(() -> {
            if (context == null)
                listener.onFailure();
            else
                listener.onSuccess("adc-signals-" + System.nanoTime());
        });
    }
}
