// Stand-in for the Fyber Marketplace (Inneractive) SDK's banner unit controller (com.fyber:marketplace-sdk; the one
// version Maven Central serves lacks members the adapters call, see README): binding a view to the spot's loaded ad
// puts the ad in it and reports the impression; a click on the ad is reported. Events come on the main thread.
package com.fyber.inneractive.sdk.external;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class InneractiveAdViewUnitController extends InneractiveUnitController {
    private InneractiveAdViewEventsListenerWithImpressionData listener;

    public void setEventsListener(InneractiveAdViewEventsListenerWithImpressionData listener) {
        this.listener = listener;
    }

    public void bindView(ViewGroup view) {
        InneractiveAdSpot spot = this.spot;
        View ad = new View(view.getContext());
        ad.setOnClickListener(v -> {
            Log.i(InneractiveAdManager.TAG, "banner " + spot.spotId + ": clicked");
            listener.onAdClicked(spot);
        });
        view.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        spot.used();
        InneractiveAdManager.MAIN.post(() -> {
            listener.onAdImpression(spot);
            listener.onAdImpression(spot, impression());
        });
    }
}
