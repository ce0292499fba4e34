// Stand-in for the Pangle SDK's entry point (com.pangle.global:ads-sdk, not on Maven Central; see README). Initializing
// with an app id succeeds and with an empty one fails. The account holds the ad units of UNITS: a load of one of them
// fills, any other gets no fill (20001), and a load before the SDK is initialized fails (-1). Events come on the main
// thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class TTAdSdk {
    /** The one log tag of the Pangle stand-ins. */
    public static final String TAG = "PangleSdk";
    public static final Set<String> UNITS = Set.of("pangle-banner", "pangle-interstitial", "pangle-rewarded");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final TTAdManager MANAGER = new TTAdManager();
    static boolean initialized;

    public interface InitCallback {
        void success();

        void fail(int code, String message);
    }

    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        Log.i(TAG, "init " + config.appId);
        initialized = !config.appId.isEmpty();
        MAIN.post(() -> {
            if (initialized)
                callback.success();
            else
                callback.fail(4000, "app id is empty");
        });
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    /** Posts the answer to a load of the unit: filled, or the error's code and message. */
    static void load(String what, String codeId, Runnable filled, TTAdNative.ErrorListener failed) {
        Log.i(TAG, what + " " + codeId + ": load");
        MAIN.post(() -> {
            if (!initialized) {
                Log.i(TAG, what + " " + codeId + ": not initialized");
                failed.onError(-1, "sdk not initialized");
            } else if (UNITS.contains(codeId)) {
                Log.i(TAG, what + " " + codeId + ": loaded");
                filled.run();
            } else {
                Log.i(TAG, what + " " + codeId + ": no fill");
                failed.onError(20001, "no ad");
            }
        });
    }
}
