// Stand-in for the Yandex Mobile Ads SDK's rewarded ad (com.yandex.android:mobileads), which Maven Central does not
// serve. A load call loads the ad of a unit of the account (onAdLoaded, posted on the main thread), or fails with no
// fill (onAdFailedToLoad); showing a loaded ad shows it, the user clicks it, watches it to the end and closes it
// (onAdShown, onImpression, onAdClicked, onRewarded, onAdDismissed, posted on the main thread), after which it is no
// longer loaded.
package com.yandex.mobile.ads.rewarded;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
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

    /**
     * The request is not read here, whereas the SDK sends its targeting with the load.
     */
    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": loadAd");
        AdRequestError error = MobileAds.loadError(adUnitId);
        main.post(() -> {
            loaded = error == null;
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + (loaded ? ": loaded" : ": " + error));
            if (listener != null && loaded)
                listener.onAdLoaded();
            else if (listener != null)
                listener.onAdFailedToLoad(error);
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
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": clicked");
            listener.onAdClicked();
            Reward reward = new Reward(1, "reward");
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": watched to the end, reward " + reward);
            listener.onRewarded(reward);
            Log.i(MobileAds.TAG, "rewarded " + adUnitId + ": closed");
            listener.onAdDismissed();
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
