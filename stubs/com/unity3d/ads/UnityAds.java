// Stand-in for the Unity Ads SDK's entry point (com.unity3d.ads:unity-ads, which Maven Central does not serve). The
// account holds the game of GAMES and the placements of UNITS: initializing for another game fails; a load of a
// placement of the account fills, any other gets no fill; a loaded ad shows once, is clicked, watched to the end and
// closed. Events come on the main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public final class UnityAds {
    /** The one log tag of the Unity Ads stand-ins. */
    public static final String TAG = "UnityAds";
    static final Set<String> GAMES = Set.of("unity-game-5151");
    public static final Set<String> UNITS = Set.of("unity-banner", "unity-interstitial", "unity-rewarded");
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;

    public enum UnityAdsInitializationError { INVALID_ARGUMENT }

    public enum UnityAdsLoadError { INITIALIZE_FAILED, INVALID_ARGUMENT, NO_FILL, TIMEOUT }

    public enum UnityAdsShowError { NOT_READY, INTERNAL_ERROR, TIMEOUT }

    public enum UnityAdsShowCompletionState { COMPLETED }

    private UnityAds() {
    }

    public static String getVersion() {
        return "4.2.1";
    }

    /**
     * testMode is ignored here; the real SDK serves test ads when it is true.
     */
    public static void initialize(Context context, String gameId, boolean testMode, IUnityAdsInitializationListener listener) {
        Log.i(TAG, "initialize " + gameId);
        MAIN.post(() -> {
            initialized = GAMES.contains(gameId);
            if (initialized)
                listener.onInitializationComplete();
            else
                listener.onInitializationFailed(UnityAdsInitializationError.INVALID_ARGUMENT, "Unknown game " + gameId);
        });
    }

    /** The error of a load of the placement: null when the account holds it. */
    public static UnityAdsLoadError loadError(String placementId) {
        return !initialized ? UnityAdsLoadError.INITIALIZE_FAILED : UNITS.contains(placementId) ? null : UnityAdsLoadError.NO_FILL;
    }

    public static void load(String placementId, IUnityAdsLoadListener listener) {
        Log.i(TAG, "ad " + placementId + ": load");
        UnityAdsLoadError error = loadError(placementId);
        MAIN.post(() -> {
            Log.i(TAG, "ad " + placementId + (error == null ? ": loaded" : ": " + error));
            if (error == null) {
                loaded.add(placementId);
                listener.onUnityAdsAdLoaded(placementId);
            } else
                listener.onUnityAdsFailedToLoad(placementId, error, "Load failed: " + error);
        });
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        boolean ready = loaded.remove(placementId);
        Log.i(TAG, "ad " + placementId + ": show" + (ready ? "" : ", not loaded"));
        // Fires every event at once; the real SDK fires them as the user views, clicks and closes
        // the ad.
        MAIN.post(() -> {
            if (!ready) {
                listener.onUnityAdsShowFailure(placementId, UnityAdsShowError.NOT_READY, "Placement not ready");
                return;
            }
            listener.onUnityAdsShowStart(placementId);
            Log.i(TAG, "ad " + placementId + ": clicked, watched to the end, closed");
            listener.onUnityAdsShowClick(placementId);
            listener.onUnityAdsShowComplete(placementId, UnityAdsShowCompletionState.COMPLETED);
        });
    }
}
