// Stand-in for the AppLovin MAX SDK's waterfall info (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): the one network asked, AppLovin.
package com.applovin.mediation;

import java.util.List;

public class MaxAdWaterfallInfo {
    private final String adUnitId;

    MaxAdWaterfallInfo(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public List<MaxNetworkResponseInfo> getNetworkResponses() {
        return List.of(new MaxNetworkResponseInfo(adUnitId));
    }
}
