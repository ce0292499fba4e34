package com.cleversolutions.adapters.fyber

import android.view.ViewGroup
import android.widget.RelativeLayout

import com.cleversolutions.ads.mediation.j
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

/**
 * Banner adapter for one spot id; loads from adMarkup when given, otherwise requests by spotId.
 */
internal class FyberBannerAdapter(
    private val spotId: String,
    private val adMarkup: String?
) : j(), InneractiveAdSpot.RequestListener, InneractiveAdViewEventsListenerWithImpressionData {

    private var spot: InneractiveAdSpot? = null
    private var unitController: InneractiveAdViewUnitController? = null

    private var view: ViewGroup? = null

    /**
     * Starts as spotId and falls back to it when an impression carries no creative id.
     */
    private var creativeId: String? = spotId

    // Loaded banner view
    override fun u0(): ViewGroup? {
        return view
    }

    fun setView(view: ViewGroup?) {
        this.view = view
    }

    override fun J(): Boolean {
        // Not loaded until a spot exists, even if the base check passes; x() clears spot so this
        // turns false after release.
        return super.J() && spot != null
    }

    // Creates a new spot and starts loading it
    override fun Y() {
        // The controller must be attached before the request starts so it can bind a view when the
        // request succeeds.
        val unitController = InneractiveAdViewUnitController()
        unitController.setEventsListener(this)
        this.unitController = unitController
        val spot = InneractiveAdSpotManager.get().createSpot()
        spot.addUnitController(unitController)
        spot.setRequestListener(this)
        // A non-null markup loads that ad directly and skips the network request by spotId.
        if (adMarkup != null)
            spot.loadAd(adMarkup)
        else
            spot.requestAd(InneractiveAdRequest(spotId))
        // Assigned after the load call; a callback arriving synchronously inside loadAd or
        // requestAd still sees the previous spot.
        this.spot = spot
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        onAdClicked()
    }

    override fun onAdCollapsed(spot: InneractiveAdSpot?) {
        A0(false)
    }

    override fun onAdEnteredErrorState(
        spot: InneractiveAdSpot?,
        error: InneractiveUnitController.AdDisplayError?
    ) {
        // Display errors are reported with code 0, and a null error gives a null message.
        U(error?.localizedMessage, 0)
    }

    override fun onAdExpanded(spot: InneractiveAdSpot?) {
        A0(true)
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onAdImpression(spot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Records the reported creative id, or spotId when impression data or its id is null.
        setCreativeId(FyberUtils.logImpression(this, impressionData) ?: spotId)
    }

    override fun onAdResized(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onInneractiveFailedAdRequest(
        spot: InneractiveAdSpot?,
        errorCode: InneractiveErrorCode?
    ) {
        FyberUtils.reportLoadError(this, errorCode)
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        // Local copy so the null check stays valid even if x() clears the field meanwhile.
        val unitController = unitController
        if (spot != null && unitController != null) {
            // A successful request does not guarantee the spot is ready; that case fails with
            // 1001.
            if (spot.isReady) {
                // The view is bound only now, so u0() stays null until a ready ad arrives.
                val adLayout = RelativeLayout(C().context)
                adLayout.layoutParams = o0()

                unitController.bindView(adLayout)
                setView(adLayout)
                this.spot = spot
                onAdLoaded()
            } else U("Request successful but ad is not ready", 1001)
        } else U("Request successful but ad is null", 0)
    }

    // Releases the view and the spot
    override fun x() {
        // Base cleanup runs before the view and spot are dropped; destroy follows so no listener
        // reaches a half-cleared adapter.
        super.x()
        unitController = null
        setView(null)
        spot?.destroy()
        spot = null
    }
}
