// Stand-in for the Yandex Mobile Ads SDK's entry point (com.yandex.android:mobileads), which Maven Central does not
// serve: initializing completes at once, told to the listener on the main thread. The publisher's account holds the
// ad units of UNITS: a load of one of them fills, any other gets no fill.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public final class MobileAds {
    /** The one log tag of the Yandex ads stand-ins. */
    public static final String TAG = "YandexMobileAds";
    public static final Set<String> UNITS = Set.of("R-M-1755797-1", "R-M-1755797-2", "R-M-1755797-3");

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        Log.i(TAG, "initialize");
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }

    /**
     * A fixed string here, whereas the SDK reports the version of its own build.
     */
    public static String getLibraryVersion() {
        return "5.2.0";
    }

    /** The error of a load of the unit: null when the account holds it, else no fill (code 4). */
    public static AdRequestError loadError(String adUnitId) {
        return UNITS.contains(adUnitId) ? null : new AdRequestError(4, "No fill");
    }
}
