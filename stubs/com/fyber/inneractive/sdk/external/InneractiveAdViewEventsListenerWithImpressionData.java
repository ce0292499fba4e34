// Stand-in for the Fyber Marketplace (Inneractive) SDK's banner events listener (com.fyber:marketplace-sdk; the one
// version Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public interface InneractiveAdViewEventsListenerWithImpressionData extends InneractiveUnitController.EventsListener {
    void onAdExpanded(InneractiveAdSpot spot);

    void onAdResized(InneractiveAdSpot spot);

    void onAdCollapsed(InneractiveAdSpot spot);
}
