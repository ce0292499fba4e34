// Stand-in for the AppLovin SDK's display listener (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
