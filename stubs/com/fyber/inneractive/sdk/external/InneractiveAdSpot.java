// Stand-in for the Fyber Marketplace (Inneractive) SDK's ad spot (com.fyber:marketplace-sdk; the one version Maven
// Central serves lacks members the adapters call, see README): a request of a spot of the account fills it
// (InneractiveAdManager.SPOTS), any other gets NO_FILL; a bid's markup fills it as given. The spot holds its unit
// controller, which shows what it loaded. Events come on the main thread.
package com.fyber.inneractive.sdk.external;

import android.util.Log;

public class InneractiveAdSpot {
    public interface RequestListener {
        void onInneractiveSuccessfulAdRequest(InneractiveAdSpot spot);

        void onInneractiveFailedAdRequest(InneractiveAdSpot spot, InneractiveErrorCode errorCode);
    }

    private InneractiveUnitController controller;
    private RequestListener listener;
    String spotId;
    private boolean ready;

    public void addUnitController(InneractiveUnitController controller) {
        this.controller = controller;
        controller.spot = this;
    }

    public InneractiveUnitController getSelectedUnitController() {
        return controller;
    }

    public void setRequestListener(RequestListener listener) {
        this.listener = listener;
    }

    public void requestAd(InneractiveAdRequest request) {
        spotId = request.spotId;
        InneractiveAdManager.request(spotId, this::filled, error -> listener.onInneractiveFailedAdRequest(this, error));
    }

    public void loadAd(String adMarkup) {
        // The markup is ignored and always fills; the SDK loads the ad it holds and can fail.
        spotId = "markup";
        Log.i(InneractiveAdManager.TAG, "spot: load markup");
        InneractiveAdManager.MAIN.post(this::filled);
    }

    private void filled() {
        ready = true;
        listener.onInneractiveSuccessfulAdRequest(this);
    }

    public boolean isReady() {
        return ready;
    }

    /** The loaded ad was shown: it is no longer ready. */
    void used() {
        ready = false;
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
