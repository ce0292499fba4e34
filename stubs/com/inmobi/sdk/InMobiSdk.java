// Stand-in for the InMobi SDK's entry point (com.inmobi.monetization:inmobi-ads; the version Maven Central serves lacks
// members the adapters call, see README). The account holds the account id of ACCOUNTS and the placements of UNITS,
// each with the price it bids (those of REWARDED unlock a reward): initializing for another account fails; a fetch
// or load of a placement of the account fills, any other gets no fill; a loaded interstitial shows once, is clicked,
// (unlocks its reward) and is dismissed. Events come on the main thread.
package com.inmobi.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.Set;

public final class InMobiSdk {
    /** The one log tag of the InMobi stand-ins. */
    public static final String TAG = "InMobi";
    static final Set<String> ACCOUNTS = Set.of("inmobi-account-5151");
    public static final Map<Long, Double> UNITS = Map.of(5151101L, 0.8, 5151102L, 2.2, 5151103L, 4.5);
    public static final Set<Long> REWARDED = Set.of(5151103L);
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public interface SdkInitializationListener {
        /** Null on success. */
        void onInitializationComplete(Error error);
    }

    private InMobiSdk() {
    }

    /**
     * A fixed string, not the linked SDK's version.
     */
    public static String getVersion() {
        return "10.0.1";
    }

    public static void init(Context context, String accountId, SdkInitializationListener listener) {
        Log.i(TAG, "init " + accountId);
        MAIN.post(() -> listener.onInitializationComplete(ACCOUNTS.contains(accountId) ? null : new Error("Account id " + accountId + " is invalid")));
    }

    /**
     * Only logs; ad requests here do not depend on it.
     */
    public static void setIsAgeRestricted(boolean restricted) {
        Log.i(TAG, "age restricted " + restricted);
    }
}
