// Stand-in for the AppLovin SDK's interstitial dialog (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): showing an ad shows it, the user
// clicks it and closes it (adDisplayed, adClicked, adHidden on the main thread).
package com.applovin.adview;

import android.util.Log;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAdDialog {
    private AppLovinAdClickListener clickListener;
    private AppLovinAdDisplayListener displayListener;

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    /**
     * Every show reports a click; AppLovin's dialog does so only on a tap.
     */
    public void showAndRender(AppLovinAd ad) {
        Log.i(AppLovinSdk.TAG, "interstitial ad " + ad.getAdIdNumber() + ": show");
        AppLovinSdk.MAIN.post(() -> {
            displayListener.adDisplayed(ad);
            Log.i(AppLovinSdk.TAG, "interstitial ad " + ad.getAdIdNumber() + ": clicked, closed");
            clickListener.adClicked(ad);
            displayListener.adHidden(ad);
        });
    }
}
