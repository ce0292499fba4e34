// Stand-in for the AppLovin SDK's click listener (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
