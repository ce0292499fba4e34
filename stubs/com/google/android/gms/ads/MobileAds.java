// Stand-in for the Google Mobile Ads SDK's entry point (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README). Initializing completes on the main thread. The
// publisher's account holds the ad units of UNITS: a load of one of them fills, any other gets no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Set;
import java.util.function.Consumer;

public class MobileAds {
    /** The one log tag of the Google Mobile Ads stand-ins. */
    public static final String TAG = "GoogleMobileAds";
    static final Set<String> UNITS = Set.of("ca-app-pub-5151/banner", "ca-app-pub-5151/interstitial", "ca-app-pub-5151/rewarded");
    static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Log.i(TAG, "initialize");
        MAIN.post(() -> listener.onInitializationComplete(new InitializationStatus()));
    }

    public static com.google.android.gms.ads.mediation.VersionInfo getVersion() {
        // This is a fixed version; the SDK reports the version it actually is.
        return new com.google.android.gms.ads.mediation.VersionInfo(20, 6, 0);
    }

    /** Posts the answer to a load of the unit on the main thread: filled, or no fill for a unit the account lacks. */
    static void load(String what, String unitId, Runnable filled, Consumer<LoadAdError> failed) {
        Log.i(TAG, what + " " + unitId + ": load");
        MAIN.post(() -> {
            if (UNITS.contains(unitId)) {
                Log.i(TAG, what + " " + unitId + ": loaded");
                filled.run();
            } else {
                Log.i(TAG, what + " " + unitId + ": no fill");
                failed.accept(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", "com.google.android.gms.ads"));
            }
        });
    }
}
