// Stand-in for the Google Mobile Ads SDK's full screen ads' shared part (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README) (not an SDK type): one loaded ad, shown
// once; the user clicks it, is rewarded where a listener waits for that, and closes it. Events come on the main
// thread; a second show fails.
package com.google.android.gms.ads;

import android.util.Log;

import com.google.android.gms.ads.rewarded.RewardItem;

import java.util.function.Consumer;

public abstract class FullScreenAd {
    private final String what;
    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback callback;
    private boolean shown;

    protected FullScreenAd(String what, String adUnitId) {
        this.what = what;
        this.adUnitId = adUnitId;
        responseInfo = new ResponseInfo(adUnitId + "#" + System.nanoTime());
    }

    protected static void load(String what, String adUnitId, Runnable filled, Consumer<LoadAdError> failed) {
        MobileAds.load(what, adUnitId, filled, failed);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return callback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    protected void present(OnUserEarnedRewardListener rewardListener) {
        Log.i(MobileAds.TAG, what + " " + adUnitId + ": show");
        boolean again = shown;
        shown = true;
        MobileAds.MAIN.post(() -> {
            FullScreenContentCallback callback = this.callback;
            // With no callback set, nothing shows and no reward is given; the SDK shows the ad and
            // rewards without one.
            if (callback == null)
                return;
            if (again) {
                callback.onAdFailedToShowFullScreenContent(new AdError(0, "The ad has already been shown", "com.google.android.gms.ads"));
                return;
            }
            callback.onAdShowedFullScreenContent();
            Log.i(MobileAds.TAG, what + " " + adUnitId + ": clicked");
            callback.onAdClicked();
            if (rewardListener != null) {
                Log.i(MobileAds.TAG, what + " " + adUnitId + ": watched to the end, rewarded");
                rewardListener.onUserEarnedReward(new RewardItem(1, "reward"));
            }
            Log.i(MobileAds.TAG, what + " " + adUnitId + ": closed");
            callback.onAdDismissedFullScreenContent();
        });
    }
}
