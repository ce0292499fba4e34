/*
 * Loads and shows an interstitial video won through bidding. onRelease() creates the SDK handler,
 * registers this adapter as its listener, stores it, and loads the bid token. SDK callbacks are
 * forwarded to the base class as loaded, load-failed (mapped by BidErrorMapper), shown, clicked
 * and show-failed events. onPresent() mutes the video first when the CAS instance has muted
 * sounds, and onAdClose() schedules dispose(), which detaches the listener and drops the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAdBase
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class InterstitialVideoBidAdapter(
    private val requestParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAdBase(), InterstitialVideoListener {

    private var interstitialHandler: MBBidInterstitialVideoHandler? = null

    /**
     * The handler must exist; it stays null until onRelease() runs and again after dispose().
     */
    override fun isReady(): Boolean = super.isReady()
            && interstitialHandler != null

    /**
     * When the handler is null, the elvis gives false; otherwise this needs the SDK to report the
     * bid as ready.
     */
    override fun isReadyOnMain(): Boolean = super.isReadyOnMain()
            && interstitialHandler?.isBidReady ?: false

    override fun isAllowed() = false

    override fun onRelease() {
        val interstitialHandler = MBBidInterstitialVideoHandler(
            requestParams.getmPlacementId(), requestParams.getmUnitId())
        interstitialHandler.setInterstitialVideoListener(this)
        // The handler is stored before loadFromBid(), so callbacks fired during the load already
        // find it.
        this.interstitialHandler = interstitialHandler
        interstitialHandler.loadFromBid(bidToken)
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        // This throws NullPointerException if the handler was never created or was already cleared
        // by dispose().
        val interstitialHandler = interstitialHandler!!
        // Mute is applied at show time here, just before showFromBid().
        if (getCasInstance().mutedAdSounds) {
            interstitialHandler.playVideoMute(1)
        }
        interstitialHandler.showFromBid()
    }

    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, reason: String) {
        // For example, the reason "network exception" gives code 2 with "No connection".
        val error = BidErrorMapper.mapError(reason)
        postLoadFailure(error.message, error.code)
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo?
    ) {
        // scheduleDispose() runs on every close, whatever rewardInfo holds.
        scheduleDispose()
    }

    override fun onVideoComplete(mBridgeIds: MBridgeIds?) {
    }

    override fun onVideoAdClicked(mBridgeIds: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {
    }

    override fun onShowFail(
        mBridgeIds: MBridgeIds?,
        reason: String
    ) {
        // The SDK reason is passed through unchanged.
        onShowFailed(reason)
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
    }

    /**
     * Nothing happens here; closing is handled in onAdClose().
     */
    override fun onAdCloseWithIVReward(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo?
    ) {
    }

    override fun dispose() {
        super.dispose()
        // The listener is detached before the reference is dropped, so the handler no longer
        // points back at this disposed adapter.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }
}
