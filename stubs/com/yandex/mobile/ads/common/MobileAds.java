// Stand-in for the Yandex Mobile Ads SDK's entry point (com.yandex.android:mobileads), which Maven Central does not
// serve: initializing completes at once, told to the listener on the main thread.
package com.yandex.mobile.ads.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public final class MobileAds {
    /** The one log tag of the Yandex ads stand-ins. */
    public static final String TAG = "YandexMobileAds";

    private MobileAds() {
    }

    public static void initialize(Context context, InitializationListener listener) {
        Log.i(TAG, "initialize");
        new Handler(Looper.getMainLooper()).post(listener::onInitializationCompleted);
    }
}
