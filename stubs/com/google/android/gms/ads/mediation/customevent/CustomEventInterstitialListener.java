// Stand-in for the Google Mobile Ads SDK's custom event interstitial listener (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads.mediation.customevent;

import com.google.android.gms.ads.AdError;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();

    void onAdFailedToLoad(AdError error);
}
