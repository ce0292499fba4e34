// Stand-in for the Google Mobile Ads SDK's banner listener (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): every event does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }

    public void onAdClicked() {
    }

    public void onAdClosed() {
    }
}
