/*
 * Loads and shows a Fyber rewarded video. onInvalidate wires a video content controller and a
 * fullscreen unit controller to this object as listener, adds them to a new spot and loads the
 * markup or requests spotId; success only raises onAdLoaded. onPresent shows the spot's selected
 * controller over the current activity, the impression callback raises onAdShown, and dismissal
 * schedules dispose, which destroys and drops the spot.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.ads.mediation.MediationAdBase
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveAdRequest
import com.fyber.inneractive.sdk.external.InneractiveAdSpot
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager
import com.fyber.inneractive.sdk.external.InneractiveErrorCode
import com.fyber.inneractive.sdk.external.InneractiveFullScreenAdRewardedListener
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListenerWithImpressionData
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController
import com.fyber.inneractive.sdk.external.InneractiveUnitController
import com.fyber.inneractive.sdk.external.VideoContentListener
import com.fyber.inneractive.sdk.flow.q

internal class FyberRewardedAdapter(
    private val spotId: String,
    private val adMarkup: String?
) : MediationAdBase(), InneractiveAdSpot.RequestListener,
    InneractiveFullscreenAdEventsListenerWithImpressionData, VideoContentListener,
    InneractiveFullScreenAdRewardedListener {

    private var spot: InneractiveAdSpot? = null

    /**
     * Starts as spotId and is replaced after each impression by the reported creative id, or by
     * spotId when none comes back.
     */
    private var creativeId: String? = spotId

    override fun isReady(): Boolean {
        // Loaded only while a spot is held; dispose() nulls it after destroy.
        return super.isReady() && spot != null
    }

    // Creates a new spot and starts loading it
    override fun onInvalidate() {
        val videoContentController: q<VideoContentListener> =
            InneractiveFullscreenVideoContentController()
        // This object receives video player events, so a player error becomes a show failure
        // through onPlayerError.
        videoContentController.setEventsListener(this)
        val unitController = InneractiveFullscreenUnitController()
        unitController.addContentController(videoContentController)
        unitController.setEventsListener(this)
        // Reward callbacks come through this listener and reach notifyCompleted() in onAdRewarded.
        unitController.setRewardedListener(this)
        val spot = InneractiveAdSpotManager.get().createSpot()
        spot.addUnitController(unitController)
        spot.setRequestListener(this)
        if (adMarkup != null)
            spot.loadAd(adMarkup)
        else
            spot.requestAd(InneractiveAdRequest(spotId))
        this.spot = spot
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    // Shows the loaded ad
    override fun onPresent() {
        val spot = spot
        if (spot != null && spot.isReady)
            (spot.selectedUnitController as InneractiveFullscreenUnitController).show(getActivity())
        else
            onShowFailed("Ad Not Ready")
    }

    override fun onAdClicked(spot: InneractiveAdSpot?) {
        onAdClicked()
    }

    override fun onAdDismissed(spot: InneractiveAdSpot?) {
        // Dismissal schedules disposal instead of disposing directly inside the SDK callback.
        scheduleDispose()
    }

    override fun onAdEnteredErrorState(
        spot: InneractiveAdSpot?,
        error: InneractiveUnitController.AdDisplayError?
    ) {
        // Display errors count as show failures here, unlike the banner, which reports them as
        // load failures.
        onShowFailed(error.toString())
    }

    override fun onAdImpression(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onAdImpression(spot: InneractiveAdSpot?, impressionData: ImpressionData?) {
        // The creative id is recorded before onAdShown is raised, with spotId as the fallback when
        // there is no data.
        setCreativeId(FyberUtils.logImpression(this, impressionData) ?: spotId)
        onAdShown()
    }

    override fun onAdRewarded(spot: InneractiveAdSpot?) {
        notifyCompleted()
    }

    override fun onAdWillCloseInternalBrowser(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onAdWillOpenExternalApp(spot: InneractiveAdSpot?) {
        // Unused
    }

    override fun onCompleted() {
        // Unused
    }

    override fun onInneractiveFailedAdRequest(
        spot: InneractiveAdSpot?,
        errorCode: InneractiveErrorCode?
    ) {
        // The mapping from error code to failure code is shared with the banner through
        // FyberUtils.
        FyberUtils.reportLoadError(this, errorCode)
    }

    override fun onInneractiveSuccessfulAdRequest(spot: InneractiveAdSpot?) {
        // No readiness check here; onPresent() checks isReady when showing.
        onAdLoaded()
    }

    override fun onPlayerError() {
        onShowFailed("Video player error")
    }

    override fun onProgress(position: Int, total: Int) {
        // Unused
    }

    // Releases the spot
    override fun dispose() {
        super.dispose()
        // run makes the spot the receiver, so destroy() is called on the spot, while spot = null
        // still sets this adapter's field.
        spot?.run {
            destroy()
            spot = null
        }
    }
}
