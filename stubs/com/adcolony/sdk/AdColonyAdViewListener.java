// Stand-in for the AdColony SDK's banner listener (com.adcolony:sdk, not on Maven Central; see README).
package com.adcolony.sdk;

public abstract class AdColonyAdViewListener {
    public abstract void onRequestFilled(AdColonyAdView view);

    public void onRequestNotFilled(AdColonyZone zone) {
    }

    public void onClicked(AdColonyAdView view) {
    }
}
