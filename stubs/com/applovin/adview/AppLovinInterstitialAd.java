// Stand-in for the AppLovin SDK's interstitial ad (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): it makes the dialog that shows a loaded ad.
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;

public class AppLovinInterstitialAd {
    /**
     * The sdk and context are ignored.
     */
    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, Context context) {
        return new AppLovinInterstitialAdDialog();
    }
}
