// Stand-in for the Fyber Marketplace (Inneractive) SDK's unit controller's shared part (com.fyber:marketplace-sdk; the
// one version Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public abstract class InneractiveUnitController {
    public static class AdDisplayError extends Exception {
        public AdDisplayError(String message) {
            super(message);
        }
    }

    /** The events that the banner and full screen listeners share. */
    public interface EventsListener {
        void onAdImpression(InneractiveAdSpot spot);

        void onAdImpression(InneractiveAdSpot spot, ImpressionData impressionData);

        void onAdClicked(InneractiveAdSpot spot);

        void onAdWillCloseInternalBrowser(InneractiveAdSpot spot);

        void onAdWillOpenExternalApp(InneractiveAdSpot spot);

        void onAdEnteredErrorState(InneractiveAdSpot spot, InneractiveUnitController.AdDisplayError error);
    }

    InneractiveAdSpot spot;

    /** The impression data of the spot's ad. */
    ImpressionData impression() {
        return new ImpressionData(spot.spotId);
    }
}
