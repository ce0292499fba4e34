/*
 * Loads and shows one Pangle full-screen video. onInvalidate requests it with the current
 * activity, and the load callback keeps the ad and reports it loaded. onPresent attaches this
 * object as the interaction listener just before showing. Closing schedules disposal, which clears
 * the ad so that isReady turns false.
 */
package com.cleversolutions.adapters.pangle

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.cleversolutions.ads.mediation.MediationAdBase

internal class FullScreenVideoAdapter(private val unitId: String, private val bid: String?) :
    MediationAdBase(),
    TTAdNative.FullScreenVideoAdListener,
    TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {

    private var ad: TTFullScreenVideoAd? = null

    override fun onInvalidate() {
        val builder = AdSlot.Builder().apply {
            setCodeId(unitId)
            setImageAcceptedSize(1080, 1920)
            setAdCount(1)
            withBid(bid)
        }
        TTAdSdk.getAdManager().createAdNative(getActivity()).loadFullScreenVideoAd(builder.build(), this)
    }

    override fun onError(code: Int, message: String?) {
        // Load errors use the same code mapping in handleError that the banner adapter uses for
        // render failures.
        handleError(code, message)
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd) {
        this.ad = ad
        onAdLoaded()
    }

    override fun onFullScreenVideoCached() {

    }

    /**
     * Ready needs the loaded ad object as well, because onPresent dereferences it with !!.
     */
    override fun isReady(): Boolean = super.isReady() && ad != null

    override fun onPresent() {
        ad!!.run {
            // The listener is set only at show time, so show, click and close events reach this
            // adapter only for an ad that was presented.
            setFullScreenVideoAdInteractionListener(this@FullScreenVideoAdapter)
            showFullScreenVideoAd(getActivity())
        }
    }

    override fun dispose() {
        super.dispose()
        ad = null
    }

    override fun onAdClose() {
        scheduleDispose()
    }

    override fun onAdShow() {
        onAdShown()
    }

    override fun onAdVideoBarClick() {
        onAdClicked()
    }

    override fun onSkippedVideo() {

    }

    override fun onVideoComplete() {

    }
}
