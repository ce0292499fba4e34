// Stand-in for the Fyber Marketplace (Inneractive) SDK's full screen events listener (com.fyber:marketplace-sdk; the
// one version Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullscreenAdEventsListenerWithImpressionData extends InneractiveUnitController.EventsListener {
    void onAdDismissed(InneractiveAdSpot spot);
}
