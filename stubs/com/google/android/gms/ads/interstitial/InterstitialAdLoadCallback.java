// Stand-in for the Google Mobile Ads SDK's interstitial load callback (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void onAdLoaded(InterstitialAd ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
