/*
 * Loads and shows one Tapjoy placement for a zone. onInvalidate checks the connection, fetches the
 * placement and requests content. A successful request can only fail the load when content is
 * missing, while onContentReady is what reports the load. onPresent checks that content is ready
 * before showing, video completion reports completion, and dismissal schedules disposal.
 */
package com.cleversolutions.adapters.tapjoy

import com.cleversolutions.ads.mediation.MediationAdBase
import com.tapjoy.TJActionRequest
import com.tapjoy.TJError
import com.tapjoy.TJPlacement
import com.tapjoy.TJPlacementListener
import com.tapjoy.TJPlacementVideoListener
import com.tapjoy.Tapjoy

internal class PlacementAdapter(private val zone: String) :
    MediationAdBase(),
    TJPlacementListener,
    TJPlacementVideoListener {

    private var placement: TJPlacement? = null

    override fun onInvalidate() {
        if (!Tapjoy.isConnected()) {
            postLoadFailure("Not initialized", 0)
            return
        }

        Tapjoy.setActivity(getActivity())
        val placement = Tapjoy.getPlacement(zone, this)
        // The placement is stored before the null check, so a missing placement leaves the field
        // null and isReady false.
        this.placement = placement
        if (placement == null) {
            postLoadFailure("Placement not found", 6)
            return
        }

        placement.setVideoListener(this)
        placement.requestContent()
    }

    override fun isReady(): Boolean {
        return super.isReady() && placement != null
    }

    override fun onPresent() {
        val placement = placement
        // isReady only checks that the placement exists; this check also requires ready content
        // and reports a show failure instead of showing.
        if (placement == null || !placement.isContentReady) {
            onShowFailed("Ad not ready")
            return
        }
        // The current activity is passed again right before showing, not only at request time.
        Tapjoy.setActivity(getActivity())
        placement.showContent()
    }

    override fun onClick(placement: TJPlacement?) {
        onAdClicked()
    }

    override fun onContentDismiss(placement: TJPlacement?) {
        scheduleDispose()
    }

    override fun onContentReady(placement: TJPlacement?) {
        onAdLoaded()
    }

    override fun onContentShow(placement: TJPlacement?) {
        onAdShown()
    }

    override fun onPurchaseRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        productId: String?
    ) {

    }

    override fun onRequestFailure(placement: TJPlacement?, error: TJError?) {
        // A null error has a null code, so it skips the 204 branch and reaches "Unknown Error".
        if (error?.code == 204) {
            postLoadFailure("No fill", 3)
        } else if (error != null) {
            postLoadFailure(error.message, 0)
        } else {
            postLoadFailure("Unknown Error", 0)
        }
    }

    override fun onRequestSuccess(placement: TJPlacement?) {
        // Reports no fill when content is unavailable or the field is null; otherwise it waits for
        // onContentReady.
        if (this.placement?.isContentAvailable != true) {
            postLoadFailure("No fill", 3)
        }
    }

    override fun onRewardRequest(
        placement: TJPlacement?,
        request: TJActionRequest?,
        itemId: String?,
        quantity: Int
    ) {

    }

    override fun onVideoComplete(placement: TJPlacement?) {
        notifyCompleted()
    }

    override fun onVideoError(placement: TJPlacement?, error: String?) {
        onShowFailed(error ?: "Internal")
    }

    override fun onVideoStart(placement: TJPlacement?) {

    }
}
