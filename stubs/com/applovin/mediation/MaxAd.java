// Stand-in for the AppLovin MAX SDK's loaded ad (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): the network that filled it (AppLovin itself here), its revenue and the
// waterfall that led to it.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    /** The revenue of one impression, in dollars. */
    public double getRevenue() {
        // This is a fixed revenue; MAX reports each ad's own.
        return 0.002;
    }

    public MaxAdWaterfallInfo getWaterfall() {
        return new MaxAdWaterfallInfo(adUnitId);
    }
}
