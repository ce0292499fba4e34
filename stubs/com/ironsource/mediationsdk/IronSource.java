// Stand-in for the IronSource SDK's demand-only entry point (com.ironsource.sdk:mediationsdk, which Maven Central does
// not serve). The account holds the app key of APP_KEYS and the instances of UNITS: before an init with a key of the
// account a load fails with "not initialized" (508); a load of an instance of the account makes it ready, any other
// fails with no fill (509); a ready ad shows once, is opened, clicked, (rewarded, for a rewarded video) and closed.
// Events go to the one listener of each ad type, on the main thread.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

import java.util.HashSet;
import java.util.Set;

public final class IronSource {
    /** The one log tag of the IronSource stand-ins. */
    public static final String TAG = "IronSource";
    static final Set<String> APP_KEYS = Set.of("ironsource-app-5151");
    public static final Set<String> UNITS = Set.of("0", "1");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> readyInterstitials = new HashSet<>();
    private static final Set<String> readyRewardedVideos = new HashSet<>();
    private static ISDemandOnlyInterstitialListener interstitialListener;
    private static ISDemandOnlyRewardedVideoListener rewardedVideoListener;
    private static boolean initialized;

    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO }

    private IronSource() {
    }

    /**
     * A fixed string, not the linked SDK's version.
     */
    public static String getSDKVersion() {
        return "7.2.1";
    }

    /**
     * Ad units are ignored: a key of the account enables loads of both types.
     */
    public static void initISDemandOnly(Context context, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "initISDemandOnly " + appKey);
        initialized = APP_KEYS.contains(appKey);
    }

    public static void setISDemandOnlyInterstitialListener(ISDemandOnlyInterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void setISDemandOnlyRewardedVideoListener(ISDemandOnlyRewardedVideoListener listener) {
        rewardedVideoListener = listener;
    }

    /**
     * Only logs here, as onResume does.
     */
    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    /** The error of a load of the instance: null when it fills. */
    private static IronSourceError loadError(String what, String instanceId) {
        Log.i(TAG, what + " " + instanceId + ": load");
        if (!initialized)
            return new IronSourceError(508, "Init has not been called or failed");
        return UNITS.contains(instanceId) ? null : new IronSourceError(509, "No ads to show");
    }

    public static void loadISDemandOnlyInterstitial(Activity activity, String instanceId) {
        IronSourceError error = loadError("interstitial", instanceId);
        MAIN.post(() -> {
            Log.i(TAG, "interstitial " + instanceId + (error == null ? ": ready" : ": " + error));
            if (error == null) {
                readyInterstitials.add(instanceId);
                interstitialListener.onInterstitialAdReady(instanceId);
            } else
                interstitialListener.onInterstitialAdLoadFailed(instanceId, error);
        });
    }

    public static boolean isISDemandOnlyInterstitialReady(String instanceId) {
        return readyInterstitials.contains(instanceId);
    }

    public static void showISDemandOnlyInterstitial(String instanceId) {
        boolean ready = readyInterstitials.remove(instanceId);
        Log.i(TAG, "interstitial " + instanceId + ": show" + (ready ? "" : ", not ready"));
        MAIN.post(() -> {
            if (!ready) {
                interstitialListener.onInterstitialAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            interstitialListener.onInterstitialAdOpened(instanceId);
            Log.i(TAG, "interstitial " + instanceId + ": clicked, closed");
            interstitialListener.onInterstitialAdClicked(instanceId);
            interstitialListener.onInterstitialAdClosed(instanceId);
        });
    }

    public static void loadISDemandOnlyRewardedVideo(Activity activity, String instanceId) {
        IronSourceError error = loadError("rewarded video", instanceId);
        MAIN.post(() -> {
            Log.i(TAG, "rewarded video " + instanceId + (error == null ? ": ready" : ": " + error));
            if (error == null) {
                readyRewardedVideos.add(instanceId);
                rewardedVideoListener.onRewardedVideoAdLoadSuccess(instanceId);
            } else
                rewardedVideoListener.onRewardedVideoAdLoadFailed(instanceId, error);
        });
    }

    public static boolean isISDemandOnlyRewardedVideoAvailable(String instanceId) {
        return readyRewardedVideos.contains(instanceId);
    }

    public static void showISDemandOnlyRewardedVideo(String instanceId) {
        boolean ready = readyRewardedVideos.remove(instanceId);
        Log.i(TAG, "rewarded video " + instanceId + ": show" + (ready ? "" : ", not ready"));
        MAIN.post(() -> {
            if (!ready) {
                rewardedVideoListener.onRewardedVideoAdShowFailed(instanceId, new IronSourceError(509, "No ads to show"));
                return;
            }
            rewardedVideoListener.onRewardedVideoAdOpened(instanceId);
            Log.i(TAG, "rewarded video " + instanceId + ": clicked, watched to the end, rewarded, closed");
            rewardedVideoListener.onRewardedVideoAdClicked(instanceId);
            rewardedVideoListener.onRewardedVideoAdRewarded(instanceId);
            rewardedVideoListener.onRewardedVideoAdClosed(instanceId);
        });
    }
}
