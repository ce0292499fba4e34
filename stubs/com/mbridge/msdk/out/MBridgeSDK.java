// Stand-in for the Mintegral SDK's SDK (com.mbridge.msdk.oversea, not on Maven Central; see README). Initializing with
// an app id and key succeeds, and with an empty one fails. The account holds the ad units of UNITS, each with the price
// it bids; a bid for another unit, or under the floor, gets no bid, and one before the SDK is initialized "init error".
// A bid's token loads its unit's ad once. Events come on the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MBridgeSDK {
    /** The one log tag of the Mintegral stand-ins. */
    public static final String TAG = "Mintegral";
    public static final Map<String, Double> UNITS = Map.of("5151001", 0.3, "5151002", 2.0, "5151003", 4.5);
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, String> tokens = new HashMap<>();
    private static boolean initialized;

    MBridgeSDK() {
    }

    public Map<String, String> getMBConfigurationMap(String appId, String appKey) {
        return Map.of("appId", appId, "appKey", appKey);
    }

    public void init(Map<String, String> configuration, Context context, SDKInitStatusListener listener) {
        Log.i(TAG, "init " + configuration.get("appId"));
        initialized = !configuration.get("appId").isEmpty() && !configuration.get("appKey").isEmpty();
        MAIN.post(() -> {
            if (initialized)
                listener.onInitSuccess();
            else
                listener.onInitFail("app id or key is empty");
        });
    }

    /** The bid of the unit at the floor (null for none): its price, or the reason there is none. Not an SDK member. */
    public static Object bid(String unitId, Double floor) {
        Double price = UNITS.get(unitId);
        Object bid = !initialized ? "init error" : price == null ? "no ads available"
                : floor != null && floor > price ? "no ads available: under the floor" : price;
        Log.i(TAG, "bid " + unitId + (floor == null ? "" : " floor " + floor) + ": " + bid);
        return bid;
    }

    /** A token that loads the unit's ad once. Not an SDK member. */
    public static String token(String unitId) {
        String token = "mb-" + unitId + "-" + System.nanoTime();
        tokens.put(token, unitId);
        return token;
    }

    /** Whether the token loads the unit's ad; it does so once. Not an SDK member. */
    public static boolean load(String what, String unitId, String token) {
        boolean loads = unitId.equals(tokens.remove(token));
        Log.i(TAG, what + " " + unitId + ": load from bid: " + (loads ? "loaded" : "no ad for the token"));
        return loads;
    }
}
