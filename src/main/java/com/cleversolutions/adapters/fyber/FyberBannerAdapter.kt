/*
 * Loads and shows a Fyber banner. onInvalidate builds a view unit controller and a spot, with this
 * object as listener for both, then loads either the given markup or a request for spotId. On a
 * successful request the controller is bound to a new RelativeLayout, which becomes the banner
 * view before onAdLoaded is raised. Expand and collapse toggle the lock state, impressions record
 * the creative id, and dispose releases the controller, view and spot together.
 */
package com.cleversolutions.adapters.fyber

import android.view.ViewGroup
import android.widget.RelativeLayout

import com.cleversolutions.ads.mediation.BannerAdBase
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveAdViewEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdViewUnitController
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveUnitController

internal class FyberBannerAdapter(
    private val spotId: String,
    private val adMarkup: String?
) : BannerAdBase(), InneractiveAdSpot.RequestListener, InneractiveAdViewEventsListenerWithImpressionData {

    private var spot: InneractiveAdSpot? = null
    private var unitController: InneractiveAdViewUnitController? = null

    private var adView: ViewGroup? = null

    /**
     * Starts as spotId and is replaced after each impression by the reported creative id, or by
     * spotId again when none comes back.
     */
    private var creativeId: String? = spotId

    // Loaded banner view
    override val view: ViewGroup? get() {
        return adView
    }

    fun setView(view: ViewGroup?) {
        this.adView = view
    }

    override fun isReady(): Boolean {
        // Not loaded until a spot exists, even if the base check passes; dispose() clears spot so this
        // turns false after release.
        return super.isReady() && spot != null
    }

    // Creates a new spot and starts loading it
    override fun onInvalidate() {
        val unitController = InneractiveAdViewUnitController()
        unitController.setEventsListener(this)
        this.unitController = unitController
        val spot = InneractiveAdSpotManager.get().createSpot()
        spot.addUnitController(unitController)
        spot.setRequestListener(this)
        if (adMarkup != null)
            spot.loadAd(adMarkup)
        else
            spot.requestAd(InneractiveAdRequest(spotId))
        // The field is set right after loading starts, and the success callback sets it again to
        // the spot it reports.
        this.spot = spot
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        onAdClicked()
    }

    override fun onAdCollapsed(spot: InneractiveAdSpot?) {
        setLockState(false)
    }

    override fun onAdEnteredErrorState(
        spot: InneractiveAdSpot?,
        error: InneractiveUnitController.AdDisplayError?
    ) {
        // A display error is reported as a load failure with code 0; a null error gives a null
        // message.
        postLoadFailure(error?.localizedMessage, 0)
    }

    override fun onAdExpanded(spot: InneractiveAdSpot?) {
        setLockState(true)
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onAdImpression(spot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // Falls back to spotId when there is no impression data or the data has no creative id.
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
        // The mapping from SDK error code to message and failure code is shared with the rewarded
        // adapter.
        FyberUtils.reportLoadError(this, errorCode)
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        // Local copy so the null check stays valid even if dispose() clears the field meanwhile.
        val unitController = unitController
        if (spot != null && unitController != null) {
            // A spot that is not ready fails with code 1001; a missing spot or controller fails
            // with code 0.
            if (spot.isReady) {
                // The view is bound only now, so view stays null until a ready ad arrives.
                val adLayout = RelativeLayout(getSdk().context)
                // The layout gets its params before the controller binds into it.
                adLayout.layoutParams = createLayoutParams()

                unitController.bindView(adLayout)
                setView(adLayout)
                this.spot = spot
                onAdLoaded()
            } else postLoadFailure("Request successful but ad is not ready", 1001)
        } else postLoadFailure("Request successful but ad is null", 0)
    }

    // Releases the view and the spot
    override fun dispose() {
        // The base is disposed first, and the controller and view are released before the spot
        // itself is destroyed.
        super.dispose()
        unitController = null
        setView(null)
        spot?.destroy()
        spot = null
    }
}
