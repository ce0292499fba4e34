// Stand-in for the Yandex Mobile Ads SDK's rewarded ad (com.yandex.android:mobileads), which Maven Central does not
// serve. A load call loads the ad (onAdLoaded, posted on the main thread); showing a loaded ad shows it, the user
// watches it to the end and closes it (onAdShown, onImpression, onRewarded, onAdDismissed, posted on the main
// thread), after which it is no longer loaded.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.MobileAds;

public class RewardedAd {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private RewardedAdEventListener listener;
    private boolean loaded;

    public RewardedAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRewardedAdEventListener(RewardedAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": loadAd");
        main.post(() -> {
            loaded = true;
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": loaded");
            if (listener != null)
                listener.onAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": show" + (loaded ? "" : ", not loaded"));
        if (!loaded)
            return;
        loaded = false;
        main.post(() -> {
            if (listener == null)
                return;
            listener.onAdShown();
            listener.onImpression(null);
            Reward reward = new Reward(1, "reward");
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": watched to the end, reward " + reward);
            listener.onRewarded(reward);
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": closed");
            listener.onAdDismissed();
        });
    }
}
