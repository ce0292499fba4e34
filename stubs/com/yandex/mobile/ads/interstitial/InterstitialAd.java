// Stand-in for the Yandex Mobile Ads SDK's interstitial ad (com.yandex.android:mobileads), which Maven Central does not
// serve. A load call loads the ad (onAdLoaded, posted on the main thread); showing a loaded ad shows it and the user
// closes it (onAdShown, onImpression, onAdDismissed, posted on the main thread), after which it is no longer loaded.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

public class InterstitialAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private InterstitialAdEventListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "interstitial " + adUnitId + ": loadAd");
        main.post(() -> {
            loaded = true;
            Log.i(MobileAds.TAG, "interstitial " + adUnitId + ": loaded");
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(MobileAds.TAG, "interstitial " + adUnitId + ": show" + (loaded ? "" : ", not loaded"));
        if (!loaded)
            return;
        loaded = false;
        main.post(() -> {
            if (listener == null)
                return;
            listener.onAdShown();
            listener.onImpression(null);
            Log.i(MobileAds.TAG, "interstitial " + adUnitId + ": closed");
            listener.onAdDismissed();
        });
    }
}
