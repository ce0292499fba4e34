// Stand-in for the Kidoz SDK's interstitial and rewarded video (not on Maven Central; see README): a load fills for a
// publisher of the account or gets no fill (see KidozSDK); a loaded ad shows once: it opens, a rewarded video is
// watched to the end and rewarded, and it closes. Events come on the main thread.
package com.kidoz.sdk.api;

import android.app.Activity;
import android.util.Log;

import com.kidoz.sdk.api.ui_views.interstitial.a_2;

public class KidozInterstitial {
    private final com.kidoz.sdk.api.a_2.a_3 adType;
    private a_2.a_3 listener;
    private a_2.b rewardedListener;
    private boolean loaded;

    public KidozInterstitial(Activity activity, com.kidoz.sdk.api.a_2.a_3 adType) {
        this.adType = adType;
    }

    public void setActivity(Activity activity) {
    }

    public void setOnInterstitialEventListener(a_2.a_3 listener) {
        this.listener = listener;
    }

    public void setOnInterstitialRewardedEventListener(a_2.b listener) {
        rewardedListener = listener;
    }

    public void loadAd() {
        KidozSDK.load(adType.toString(), () -> {
            loaded = true;
            if (listener != null) listener.f();
        }, () -> {
            if (listener != null) listener.b();
        }, () -> {
            if (listener != null) listener.a();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        boolean show = loaded;
        loaded = false;
        Log.i(KidozSDK.TAG, adType + ": show" + (show ? "" : ", none loaded"));
        if (!show || listener == null)
            return;
        KidozSDK.MAIN.post(() -> {
            listener.e();
            if (adType == com.kidoz.sdk.api.a_2.a_3.REWARDED_VIDEO && rewardedListener != null) {
                rewardedListener.d();
                rewardedListener.c();
            }
            Log.i(KidozSDK.TAG, adType + ": closed");
            listener.g();
        });
    }
}
