// Stand-in for the Google Mobile Ads SDK's mediation type MediationAdLoadCallback (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads.mediation;

public interface MediationAdLoadCallback<A, C> {
    C onSuccess(A ad);

    void onFailure(com.google.android.gms.ads.AdError error);
}
