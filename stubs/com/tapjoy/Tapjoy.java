// Stand-in for the Tapjoy SDK's entry point (com.tapjoy:tapjoy-android-sdk, not on Maven Central; see README).
// Connecting with an SDK key of the account (KEYS) succeeds, with any other fails. A placement of the account
// (PLACEMENTS) has content once requested; any other has none. A placement needs a name. Events come on the main
// thread.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;
import java.util.Set;

public class Tapjoy {
    /** The one log tag of the Tapjoy stand-ins. */
    public static final String TAG = "Tapjoy";
    static final Set<String> KEYS = Set.of("tapjoy-sdk-key-5151");
    public static final Set<String> PLACEMENTS = Set.of("tapjoy-interstitial", "tapjoy-rewarded");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean connected;

    public static String getVersion() {
        return "12.10.0";
    }

    public static void connect(Context context, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        Log.i(TAG, "connect " + sdkKey);
        MAIN.post(() -> {
            connected = KEYS.contains(sdkKey);
            Log.i(TAG, connected ? "connected" : "connect failed: unknown SDK key");
            if (connected)
                listener.onConnectSuccess();
            else
                listener.onConnectFailure();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Does nothing here; the real SDK keeps the activity that placement content is shown from.
     */
    public static void setActivity(Activity activity) {
    }

    public static TJPlacement getPlacement(String placementName, TJPlacementListener listener) {
        return placementName.isEmpty() ? null : new TJPlacement(placementName, listener);
    }
}
