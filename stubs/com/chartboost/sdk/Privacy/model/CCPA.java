// Stand-in for the Chartboost SDK's CCPA consent (com.chartboost:chartboost-sdk, not on Maven Central; see README).
package com.chartboost.sdk.Privacy.model;

public class CCPA {
    public enum CCPA_CONSENT { OPT_OUT_SALE, OPT_IN_SALE }

    private final CCPA_CONSENT consent;

    public CCPA(CCPA_CONSENT consent) {
        this.consent = consent;
    }

    @Override
    public String toString() {
        return "CCPA " + consent;
    }
}
