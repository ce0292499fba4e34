// Stand-in for the AppLovin MAX SDK's mediated network info (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.mediation;

public class MaxMediatedNetworkInfo {
    public String getName() {
        return "AppLovin";
    }
}
