// Stand-in for the Google Mobile Ads SDK's mediation type MediationAdCallback (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads.mediation;

public interface MediationAdCallback {
    void onAdOpened();

    void reportAdImpression();

    void onAdClosed();
}
