// Stand-in for the AppLovin SDK's rewarded ad (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): a preload fills a zone of the account (or
// any, without a zone) or gets no fill; a loaded ad shows once, is clicked, watched to the end and rewarded, and
// closed (on the main thread).
package com.applovin.adview;

import android.content.Context;
import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.Map;

public class AppLovinIncentivizedInterstitial {
    private final String zone;
    private final AppLovinSdk sdk;
    private AppLovinAd ad;

    private AppLovinIncentivizedInterstitial(String zone, AppLovinSdk sdk) {
        this.zone = zone;
        this.sdk = sdk;
    }

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(null, sdk);
    }

    public static AppLovinIncentivizedInterstitial create(String zone, AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial(zone, sdk);
    }

    public void preload(AppLovinAdLoadListener listener) {
        AppLovinAdLoadListener keep = new AppLovinAdLoadListener() {
            @Override
            public void adReceived(AppLovinAd received) {
                ad = received;
                listener.adReceived(received);
            }

            @Override
            public void failedToReceiveAd(int errorCode) {
                listener.failedToReceiveAd(errorCode);
            }
        };
        if (zone == null)
            sdk.getAdService().loadNextAd(com.applovin.sdk.AppLovinAdSize.INTERSTITIAL, keep);
        else
            sdk.getAdService().loadNextAdForZoneId(zone, keep);
    }

    public boolean isAdReadyToDisplay() {
        return ad != null;
    }

    /**
     * The playbackListener and context are ignored. Every show clicks and rewards.
     */
    public void show(Context context, AppLovinAdRewardListener rewardListener, AppLovinAdVideoPlaybackListener playbackListener,
            AppLovinAdDisplayListener displayListener, AppLovinAdClickListener clickListener) {
        AppLovinAd shown = ad;
        ad = null;
        Log.i(AppLovinSdk.TAG, "rewarded ad " + shown.getAdIdNumber() + ": show");
        AppLovinSdk.MAIN.post(() -> {
            displayListener.adDisplayed(shown);
            clickListener.adClicked(shown);
            Log.i(AppLovinSdk.TAG, "rewarded ad " + shown.getAdIdNumber() + ": clicked, watched to the end, rewarded, closed");
            rewardListener.userRewardVerified(shown, Map.of("amount", "1", "currency", "reward"));
            displayListener.adHidden(shown);
        });
    }
}
