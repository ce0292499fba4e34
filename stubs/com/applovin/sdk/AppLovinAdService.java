// Stand-in for the AppLovin SDK's ad service (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): a load by size always fills; a load by zone
// fills a zone of the account, any other gets no fill (204).
package com.applovin.sdk;

public class AppLovinAdService {
    /**
     * This always fills; AppLovin's can report no fill.
     */
    public void loadNextAd(AppLovinAdSize size, AppLovinAdLoadListener listener) {
        android.util.Log.i(AppLovinSdk.TAG, size + " ad: load, loaded");
        AppLovinSdk.MAIN.post(() -> listener.adReceived(new AppLovinAd()));
    }

    public void loadNextAdForZoneId(String zone, AppLovinAdLoadListener listener) {
        AppLovinSdk.load("zone", zone, () -> listener.adReceived(new AppLovinAd()), listener::failedToReceiveAd);
    }
}
