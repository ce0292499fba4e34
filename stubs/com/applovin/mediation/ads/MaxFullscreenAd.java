// Stand-in for the AppLovin MAX SDK's full screen ads' shared part (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README) (not an SDK type): a load fills a MAX unit of
// the account or fails with no fill (204); a loaded ad shows once, is clicked, watched to the end (and rewarded,
// for a rewarded ad) and closed. Events come on the main thread.
package com.applovin.mediation.ads;

import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

public abstract class MaxFullscreenAd {
    private final String what;
    private final String adUnitId;
    private MaxAdListener listener;
    private MaxAd ad;

    MaxFullscreenAd(String what, String adUnitId) {
        this.what = what;
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AppLovinSdk.load(what, adUnitId, () -> {
            ad = new MaxAd(adUnitId);
            listener.onAdLoaded(ad);
        }, code -> listener.onAdLoadFailed(adUnitId, new MaxError(code, "No Fill")));
    }

    public boolean isReady() {
        return ad != null;
    }

    public void showAd() {
        MaxAd shown = ad;
        ad = null;
        Log.i(AppLovinSdk.TAG, what + " " + adUnitId + ": show");
        AppLovinSdk.MAIN.post(() -> {
            listener.onAdDisplayed(shown);
            listener.onAdClicked(shown);
            if (listener instanceof MaxRewardedAdListener) {
                MaxRewardedAdListener rewarded = (MaxRewardedAdListener) listener;
                rewarded.onRewardedVideoStarted(shown);
                rewarded.onRewardedVideoCompleted(shown);
                rewarded.onUserRewarded(shown, new MaxReward());
            }
            Log.i(AppLovinSdk.TAG, what + " " + adUnitId + ": clicked, watched, closed");
            listener.onAdHidden(shown);
        });
    }

    public void destroy() {
        ad = null;
    }
}
