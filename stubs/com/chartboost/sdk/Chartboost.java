// Stand-in for the Chartboost SDK's entry point (com.chartboost:chartboost-sdk, not on Maven Central; see README). A
// started session caches an interstitial or rewarded video of a location of the account (LOCATIONS) and tells the
// delegate; any other location gets NO_AD_FOUND, and a cache before the start SESSION_NOT_STARTED. A cached ad shows
// once: it is displayed, clicked, watched to the end (and rewarded, for a rewarded video) and dismissed. Events come on
// the main thread.
package com.chartboost.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    /** The one log tag of the Chartboost stand-ins. */
    public static final String TAG = "Chartboost";
    public static final Set<String> LOCATIONS = Set.of("chartboost-banner", "chartboost-interstitial", "chartboost-rewarded");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> cached = new HashSet<>();
    private static ChartboostDelegate delegate;
    private static boolean started;

    public enum CBMediation { CBMediationOther }

    public static String getSDKVersion() {
        return "8.4.3";
    }

    /**
     * Here the consent is only logged and kept nowhere, whereas the SDK stores it and applies it
     * to the ad requests that follow.
     */
    public static void addDataUseConsent(Context context, Object consent) {
        Log.i(TAG, "data use consent " + consent);
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        Chartboost.delegate = delegate;
    }

    public static boolean isSdkStarted() {
        return started;
    }

    public static void startWithAppId(Context context, String appId, String appSignature) {
        Log.i(TAG, "start " + appId);
        started = true;
        MAIN.post(() -> delegate.didInitialize());
    }

    /**
     * Only logged in this stub, whereas the SDK records the mediation name and versions it is
     * given.
     */
    public static void setMediation(CBMediation mediation, String version, String adapterVersion) {
        Log.i(TAG, "mediation " + mediation + " " + version + " " + adapterVersion);
    }

    /**
     * The level is ignored in this stub, whereas in the SDK it sets how much the SDK itself logs.
     */
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static boolean hasInterstitial(String location) {
        return cached.contains("interstitial " + location);
    }

    public static boolean hasRewardedVideo(String location) {
        return cached.contains("rewarded " + location);
    }

    public static void cacheInterstitial(String location) {
        cache("interstitial", location);
    }

    public static void cacheRewardedVideo(String location) {
        cache("rewarded", location);
    }

    public static void showInterstitial(String location) {
        show("interstitial", location);
    }

    public static void showRewardedVideo(String location) {
        show("rewarded", location);
    }

    /** The error of a cache of the location now, or null when it fills. */
    static CBImpressionError cacheError(String location) {
        return !started ? CBImpressionError.SESSION_NOT_STARTED
                : LOCATIONS.contains(location) ? null : CBImpressionError.NO_AD_FOUND;
    }

    private static void cache(String what, String location) {
        Log.i(TAG, what + " " + location + ": cache");
        MAIN.post(() -> {
            CBImpressionError error = cacheError(location);
            Log.i(TAG, what + " " + location + ": " + (error == null ? "cached" : error));
            if (error == null)
                cached.add(what + " " + location);
            boolean rewarded = what.equals("rewarded");
            if (error != null && rewarded)
                delegate.didFailToLoadRewardedVideo(location, error);
            else if (error != null)
                delegate.didFailToLoadInterstitial(location, error);
            else if (rewarded)
                delegate.didCacheRewardedVideo(location);
            else
                delegate.didCacheInterstitial(location);
        });
    }

    private static void show(String what, String location) {
        boolean shown = cached.remove(what + " " + location);
        Log.i(TAG, what + " " + location + ": show" + (shown ? "" : ", none cached"));
        MAIN.post(() -> {
            if (what.equals("interstitial")) {
                if (!shown) {
                    delegate.didFailToLoadInterstitial(location, CBImpressionError.NO_AD_FOUND);
                    return;
                }
                delegate.willDisplayInterstitial(location);
                delegate.didDisplayInterstitial(location);
                delegate.didClickInterstitial(location);
                Log.i(TAG, what + " " + location + ": clicked, dismissed");
                delegate.didDismissInterstitial(location);
            } else {
                if (!shown) {
                    delegate.didFailToLoadRewardedVideo(location, CBImpressionError.NO_AD_FOUND);
                    return;
                }
                delegate.didDisplayRewardedVideo(location);
                delegate.didClickRewardedVideo(location);
                delegate.didCompleteRewardedVideo(location, 1);
                Log.i(TAG, what + " " + location + ": clicked, watched to the end, rewarded, dismissed");
                delegate.didDismissRewardedVideo(location);
            }
        });
    }
}
