// Stand-in for the Fyber Marketplace (Inneractive) SDK's impression data (com.fyber:marketplace-sdk; the one version
// Maven Central serves lacks members the adapters call, see README): the price, the demand source and the creative
// shown.
package com.fyber.inneractive.sdk.external;

public class ImpressionData {
    public static class Pricing {
        public double getValue() {
            // A fixed price here; the SDK reports each impression's own.
            return 0.5;
        }
    }

    private final String creativeId;

    ImpressionData(String spotId) {
        creativeId = spotId + "-creative";
    }

    public Pricing getPricing() {
        return new Pricing();
    }

    public String getDemandSource() {
        return "Fyber Marketplace";
    }

    public String getCreativeId() {
        return creativeId;
    }
}
