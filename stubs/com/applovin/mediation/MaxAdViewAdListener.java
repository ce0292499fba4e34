// Stand-in for the AppLovin MAX SDK's banner listener (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
