package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.mediation.i
import com.mbridge.msdk.interstitialvideo.out.InterstitialVideoListener
import com.mbridge.msdk.interstitialvideo.out.MBBidInterstitialVideoHandler
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import com.mbridge.msdk.out.MBridgeIds
import com.mbridge.msdk.out.RewardInfo

class InterstitialVideoBidAdapter(
    private val requestParams: CommonBidRequestParams,
    private val bidToken: String
) : i(), InterstitialVideoListener {

    private var interstitialHandler: MBBidInterstitialVideoHandler? = null

    /**
     * The handler must exist; it stays null until X() runs and again after x().
     */
    override fun J(): Boolean = super.J()
            && interstitialHandler != null

    /**
     * A null handler counts as not ready, the same as isBidReady being false.
     */
    override fun K(): Boolean = super.K()
            && interstitialHandler?.isBidReady ?: false

    override fun M() = false

    override fun X() {
        val interstitialHandler = MBBidInterstitialVideoHandler(
            requestParams.getmPlacementId(), requestParams.getmUnitId())
        interstitialHandler.setInterstitialVideoListener(this)
        this.interstitialHandler = interstitialHandler
        interstitialHandler.loadFromBid(bidToken)
    }

    override fun Y() {
        Z()
    }

    override fun i0() {
        // This throws NullPointerException if the handler was never created or was already cleared
        // by x().
        val interstitialHandler = interstitialHandler!!
        // The mute setting is applied at show time here, while the reward adapter applies it
        // before loading.
        if (z().m()) {
            interstitialHandler.playVideoMute(1)
        }
        interstitialHandler.showFromBid()
    }

    override fun onVideoLoadSuccess(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    /**
     * reason is non-null here, so the null branch of mapError never applies.
     */
    override fun onVideoLoadFail(mBridgeIds: MBridgeIds?, reason: String) {
        val error = BidErrorMapper.mapError(reason)
        U(error.b(), error.a())
    }

    override fun onAdShow(mBridgeIds: MBridgeIds?) {
        onAdShown()
    }

    override fun onAdClose(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo?
    ) {
        // P() runs on every close, whatever rewardInfo holds.
        P()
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
        j0(reason)
    }

    override fun onEndcardShow(mBridgeIds: MBridgeIds?) {
    }

    override fun onAdCloseWithIVReward(
        mBridgeIds: MBridgeIds?,
        rewardInfo: RewardInfo?
    ) {
    }

    override fun x() {
        super.x()
        // The listener is detached before the reference is dropped, so late SDK callbacks no
        // longer reach this adapter.
        interstitialHandler?.setInterstitialVideoListener(null)
        interstitialHandler = null
    }
}
