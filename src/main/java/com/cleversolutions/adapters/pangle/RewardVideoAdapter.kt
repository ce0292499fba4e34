/*
 * Loads and shows one Pangle rewarded video in the same load, present and close order as the
 * full-screen adapter, and also reports reward completion and playback errors. onPresent uses the
 * ad stored by onRewardVideoAdLoad and attaches the interaction listener right before showing.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.cleversolutions.ads.mediation.MediationAdBase

internal class RewardVideoAdapter(private val unitId: String, private val bid: String?) :
    MediationAdBase(),
    TTAdNative.RewardVideoAdListener,
    TTRewardVideoAd.RewardAdInteractionListener {

    private var ad: TTRewardVideoAd? = null

    override fun onInvalidate() {
        val builder = AdSlot.Builder().apply {
            setCodeId(unitId)
            setAdCount(1)
            setImageAcceptedSize(1080, 1920)
            withBid(bid)
        }
        TTAdSdk.getAdManager().createAdNative(getActivity())
            .loadRewardVideoAd(builder.build(), this)
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd) {
        this.ad = ad
        onAdLoaded()
    }

    override fun onRewardVideoCached() {

    }

    override fun onError(code: Int, message: String?) {
        handleError(code, message)
    }

    override fun onPresent() {
        ad!!.apply {
            setRewardAdInteractionListener(this@RewardVideoAdapter)
            showRewardVideoAd(getActivity())
        }
    }

    override fun onRewardVerify(
        rewardVerified: Boolean,
        rewardAmount: Int,
        rewardName: String?,
        errorCode: Int,
        errorMessage: String?
    ) {
        // Amount, name and error details are not used; only a verified reward reports completion,
        // so an unverified reward ends without it.
        if (rewardVerified) notifyCompleted()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onVideoError() {
        // Playback errors are reported as a show failure with a fixed message.
        onShowFailed("Video error")
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdClose() {
        // Closing schedules disposal through the base class; this class keeps its ad reference.
        scheduleDispose()
    }

    override fun onSkippedVideo() {

    }

    override fun onVideoComplete() {

    }
}
