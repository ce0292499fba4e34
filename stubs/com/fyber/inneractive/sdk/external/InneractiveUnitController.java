// Stand-in for the Fyber Marketplace (Inneractive) SDK's unit controller's shared part (com.fyber:marketplace-sdk; the
// one version Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    InneractiveAdSpot spot;

    /** The impression data of the spot's ad. */
    ImpressionData impression() {
        return new ImpressionData(spot.spotId);
    }
}
