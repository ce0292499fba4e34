// Stand-in for the Google Mobile Ads SDK's full screen ad callback (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): every event does nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
