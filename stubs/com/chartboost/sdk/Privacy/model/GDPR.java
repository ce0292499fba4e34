// Stand-in for the Chartboost SDK's GDPR consent (com.chartboost:chartboost-sdk, not on Maven Central; see README).
package com.chartboost.sdk.Privacy.model;

public class GDPR {
    public enum GDPR_CONSENT { NON_BEHAVIORAL, BEHAVIORAL }

    private final GDPR_CONSENT consent;

    public GDPR(GDPR_CONSENT consent) {
        this.consent = consent;
    }

    @Override
    public String toString() {
        return "GDPR " + consent;
    }
}
