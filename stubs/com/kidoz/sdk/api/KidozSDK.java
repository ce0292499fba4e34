// Stand-in for the Kidoz SDK's entry point (not on Maven Central; see README). Initializing with a publisher id of the
// account and its token (TOKENS) succeeds, with any other refuses the credentials, and tells the result as an EventBus
// event (general.d). The ads of the publishers of PUBLISHERS fill; any other publisher's get no fill, and a load before
// the SDK is initialized fails. Events come on the main thread.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.kidoz.sdk.api.general.d;

import org.greenrobot.eventbus.EventBus;

import java.util.Map;
import java.util.Set;

public class KidozSDK {
    /** The one log tag of the Kidoz stand-ins. */
    public static final String TAG = "KidozSDK";
    static final Map<String, String> TOKENS = Map.of("5151", "kidoz-token", "5152", "kidoz-token-5152");
    public static final Set<String> PUBLISHERS = Set.of("5151");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static String publisherId;
    private static boolean initialised;

    public static String getSDKVersion() {
        return "8.9.7";
    }

    public static boolean isInitialised() {
        return initialised;
    }

    public static void initialize(Activity activity, String publisherId, String token) {
        Log.i(TAG, "initialize " + publisherId);
        KidozSDK.publisherId = publisherId;
        boolean valid = token.equals(TOKENS.get(publisherId));
        initialised = valid;
        MAIN.post(() -> EventBus.getDefault().post(new d(valid ? 1 : 3)));
    }

    /**
     * This stub ignores the switch and always logs, unlike the Kidoz SDK, which turns its logging
     * on or off.
     */
    public static void setLoggingEnabled(boolean enabled) {
    }

    /** Posts the answer to a load: filled, no fill for a publisher without ads, or failed before initializing. */
    public static void load(String what, Runnable filled, Runnable noFill, Runnable failed) {
        Log.i(TAG, what + ": load");
        MAIN.post(() -> {
            String result = !initialised ? "failed, not initialized" : PUBLISHERS.contains(publisherId) ? "loaded" : "no fill";
            Log.i(TAG, what + ": " + result);
            (!initialised ? failed : PUBLISHERS.contains(publisherId) ? filled : noFill).run();
        });
    }
}
