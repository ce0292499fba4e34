// Stand-in for the Google Mobile Ads SDK's custom event banner listener (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads.mediation.customevent;

import android.view.View;

import com.google.android.gms.ads.AdError;

public interface CustomEventBannerListener extends CustomEventListener {
    void onAdLoaded(View view);

    void onAdFailedToLoad(AdError error);
}
