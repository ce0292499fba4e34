/*
 * Loads and shows a rewarded video won through bidding. onRelease() creates the SDK handler,
 * registers this adapter as listener, applies mute when the CAS instance has muted sounds, stores
 * the handler and loads the bid token. Callbacks are forwarded to the base class, with load
 * failures mapped by BidErrorMapper. onAdClose() reports completion only for a fully watched
 * video, then schedules dispose(), which detaches the listener and clears the handler.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.MediationAdBase
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class RewardVideoBidAdapter(
    private val requestParams: CommonBidRequestParams,
    private val bidToken: String
) : MediationAdBase(), RewardVideoListener {

    private var rewardHandler: MBBidRewardVideoHandler? = null

    /**
     * The handler exists only between onRelease() and dispose().
     */
    override fun isReady(): Boolean = super.isReady()
            && rewardHandler != null

    /**
     * The result is false while the handler is null, and true only once the SDK reports the bid as
     * ready.
     */
    override fun isReadyOnMain(): Boolean = super.isReadyOnMain()
            && rewardHandler?.isBidReady ?: false

    override fun isAllowed() = false

    override fun onRelease() {
        val rewardHandler = MBBidRewardVideoHandler(
            requestParams.getmPlacementId(), requestParams.getmUnitId())
        rewardHandler.setRewardVideoListener(this)
        // Mute is set before loading, unlike the interstitial adapter, which sets it at show time.
        if (getCasInstance().mutedAdSounds) {
            rewardHandler.playVideoMute(1)
        }
        // The handler is stored before the load starts, so callbacks fired during the load can
        // reach it.
        this.rewardHandler = rewardHandler
        rewardHandler.loadFromBid(bidToken)
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        // This throws NullPointerException if onRelease() never ran or dispose() already cleared the handler.
        rewardHandler!!.showFromBid()
    }

    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, reason: String?) {
        // A null reason maps to code 3 with "No Fill".
        val error = BidErrorMapper.mapError(reason)
        postLoadFailure(error.message, error.code)
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo
    ) {
        // notifyCompleted() runs only when the SDK reports a complete view, and it runs before
        // scheduleDispose(), which runs on every close.
        if (rewardInfo.isCompleteView) {
            notifyCompleted()
        }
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
        reason: String?
    ) {
        // A null reason is reported as "Internal".
        onShowFailed(reason ?: "Internal")
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
    }

    override fun dispose() {
        super.dispose()
        // Detaching the listener first means the handler no longer calls back into this adapter.
        rewardHandler?.setRewardVideoListener(null)
        rewardHandler = null
    }
}
