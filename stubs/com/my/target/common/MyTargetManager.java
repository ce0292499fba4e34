// Stand-in for the myTarget SDK's entry point (com.my.target:mytarget-sdk, which Maven Central does not serve). The
// account holds the slots of UNITS: a load of one of them (or of a bid for it) fills, any other gets no ad. Events
// come on the main thread.
package com.my.target.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;

public final class MyTargetManager {
    /** The one log tag of the myTarget stand-ins. */
    public static final String TAG = "myTarget";
    public static final Set<Integer> UNITS = Set.of(5151001, 5151002, 5151003);
    public static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final String BIDDER_TOKEN = UUID.randomUUID().toString();

    private MyTargetManager() {
    }

    /**
     * Only logs; the real SDK sets itself up here.
     */
    public static void initSdk(Context context) {
        Log.i(TAG, "initSdk");
    }

    /** The token that names this device to myTarget's bidder: one per app run. */
    public static String getBidderToken(Context context) {
        return BIDDER_TOKEN;
    }

    /** Posts the answer to a load of the slot: filled, or no ad for a slot the account lacks. */
    public static void load(String what, int slotId, Runnable filled, Consumer<String> noAd) {
        Log.i(TAG, what + " " + slotId + ": load");
        MAIN.post(() -> {
            Log.i(TAG, what + " " + slotId + (UNITS.contains(slotId) ? ": loaded" : ": no ad"));
            if (UNITS.contains(slotId))
                filled.run();
            else
                noAd.accept("No ad");
        });
    }
}
