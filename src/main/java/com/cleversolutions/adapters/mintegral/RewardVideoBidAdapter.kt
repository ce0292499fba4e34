package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.i
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo
import com.mbridge.msdk.out.RewardVideoListener

class RewardVideoBidAdapter(
    private val requestParams: CommonBidRequestParams,
    private val bidToken: String
) : i(), RewardVideoListener {

    private var rewardHandler: MBBidRewardVideoHandler? = null

    override fun J(): Boolean = super.J()
            && rewardHandler != null

    override fun K(): Boolean = super.K()
            && rewardHandler?.isBidReady ?: false

    override fun M() = false

    override fun X() {
        val rewardHandler = MBBidRewardVideoHandler(
            requestParams.getmPlacementId(), requestParams.getmUnitId())
        rewardHandler.setRewardVideoListener(this)
        // The mute setting is applied before loadFromBid, not at show time.
        if (z().m()) {
            rewardHandler.playVideoMute(1)
        }
        this.rewardHandler = rewardHandler
        rewardHandler.loadFromBid(bidToken)
    }

    override fun Y() {
        Z()
    }

    override fun i0() {
        // This throws NullPointerException if X() never ran or x() already cleared the handler.
        val videoHandler = rewardHandler!!
        videoHandler.showFromBid()
    }

    override fun onVideoLoadSuccess(placementId: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onVideoLoadFail(placementId: MBridgeIds?, reason: String?) {
        val error = BidErrorMapper.mapError(reason)
        U(error.b(), error.a())
    }

    override fun onAdShow(placementId: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(
        placementId: MBridgeIds?,
        rewardInfo: RewardInfo
    ) {
        // Q() runs only when the SDK reports a complete view, and it runs before P(); P() runs on
        // every close.
        if (rewardInfo.isCompleteView) {
            Q()
        }
        P()
    }

    override fun onVideoComplete(placementId: MBridgeIds?) {
    }

    override fun onVideoAdClicked(placementId: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLoadSuccess(mBridgeIds: MBridgeIds?) {
    }

    override fun onShowFail(
        placementId: MBridgeIds?,
        reason: String?
    ) {
        // A null reason is reported as "Internal".
        j0(reason ?: "Internal")
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
    }

    override fun x() {
        super.x()
        // The listener is detached before the reference is dropped, so late callbacks do not reach
        // this adapter.
        rewardHandler?.setRewardVideoListener(null)
        rewardHandler = null
    }
}
