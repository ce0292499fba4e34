// Stand-in for the AppLovin MAX SDK's response of one network in a waterfall (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.mediation;

import android.os.Bundle;

public class MaxNetworkResponseInfo {
    private final Bundle credentials = new Bundle();

    MaxNetworkResponseInfo(String adUnitId) {
        credentials.putString("ad_unit_id", adUnitId);
    }

    public MaxMediatedNetworkInfo getMediatedNetwork() {
        return new MaxMediatedNetworkInfo();
    }

    public MaxError getError() {
        return null;
    }

    public Bundle getCredentials() {
        return credentials;
    }
}
