// Stand-in for the Vungle SDK's entry point (com.vungle:publisher-sdk-android, which Maven Central does not serve). The
// account holds the app of APPS and the placements of UNITS (those of REWARDED reward a watched ad): initializing
// for another app fails; a load of a placement of the account fills, any other fails with no fill (code 1); a
// loaded ad plays once, is viewed, clicked, watched to the end (and rewarded) and ends. Events come on the main
// thread.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vungle.warren.error.VungleException;

import java.util.HashSet;
import java.util.Set;

public final class Vungle {
    /** The one log tag of the Vungle stand-ins. */
    public static final String TAG = "Vungle";
    static final Set<String> APPS = Set.of("vungle-app-5151");
    public static final Set<String> UNITS = Set.of("vungle-banner", "vungle-interstitial", "vungle-rewarded");
    static final Set<String> REWARDED = Set.of("vungle-rewarded");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static final Set<String> loaded = new HashSet<>();
    private static boolean initialized;
    /** The app's context, given at init: the banners' views are made in it. */
    static Context context;

    private Vungle() {
    }

    public static void init(String appId, Context context, InitCallback callback) {
        Log.i(TAG, "init " + appId);
        Vungle.context = context.getApplicationContext();
        MAIN.post(() -> {
            initialized = APPS.contains(appId);
            if (initialized)
                callback.onSuccess();
            else
                callback.onError(new VungleException(VungleException.NOT_INITIALIZED));
        });
    }

    /** Posts the answer to a load of the placement: loaded, or the error the account gives it. */
    static void load(String what, String placementId, LoadAdCallback callback) {
        Log.i(TAG, what + " " + placementId + ": load");
        int code = !initialized ? VungleException.NOT_INITIALIZED : UNITS.contains(placementId) ? 0 : VungleException.NO_SERVE;
        MAIN.post(() -> {
            Log.i(TAG, what + " " + placementId + (code == 0 ? ": loaded" : ": error " + code));
            if (code == 0) {
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            } else
                callback.onError(placementId, new VungleException(code));
        });
    }

    public static boolean canPlayAd(String placementId, String markup) {
        return loaded.contains(placementId);
    }

    public static void loadAd(String placementId, String markup, AdConfig config, LoadAdCallback callback) {
        load("ad", placementId, callback);
    }

    public static void playAd(String placementId, String markup, AdConfig config, PlayAdCallback callback) {
        boolean ready = loaded.remove(placementId);
        Log.i(TAG, "ad " + placementId + ": play" + (ready ? "" : ", not loaded"));
        // Fires every event at once; the real SDK fires them as the user views, clicks and closes
        // the ad.
        MAIN.post(() -> {
            if (!ready) {
                callback.onError(placementId, new VungleException(VungleException.NO_SERVE));
                return;
            }
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
            Log.i(TAG, "ad " + placementId + ": clicked, watched to the end" + (REWARDED.contains(placementId) ? ", rewarded" : "") + ", ended");
            callback.onAdClick(placementId);
            if (REWARDED.contains(placementId))
                callback.onAdRewarded(placementId);
            callback.onAdEnd(placementId, true, true);
            callback.onAdEnd(placementId);
        });
    }
}
