/*
 * Loads and shows a myTarget interstitial for the mediation layer. onRelease destroys any previous
 * ad and creates a new one, which loads from the bidder's bid ID when present or with age and
 * gender targeting otherwise. Listener callbacks forward load, no-fill, display, click and
 * dismissal to the base class. Readiness and presentation both require the ad's engine to be set,
 * and dismissal schedules disposal, which hands the ad off for deferred destruction.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdBase
import com.my.target.ads.InterstitialAd

internal class MyTargetInterstitialAd(
    private val slotId: Int,
    private val bidder: MyTargetBidder?
) : MediationAdBase(), InterstitialAd.InterstitialAdListener {

    private var ad: InterstitialAd? = null

    /**
     * Base readiness alone is not enough; the ad must also have a loaded engine.
     */
    override fun isReady(): Boolean
        = super.isReady() && ad?.engine != null

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        if (target is InterstitialAd) target.destroy()
    }

    override fun onRelease() {
        try {
            // Destroy errors are only logged, so a broken earlier ad cannot stop the new load.
            ad?.destroy()
        } catch (e: Throwable) {
            logError("On destroy error: $e")
        }
        val interstitialAd = InterstitialAd(slotId, getSdk().context)
        interstitialAd.listener = this
        ad = interstitialAd
        val bidId = bidder?.bidId
        if (bidId != null) {
            logInfo("Load with bid: $bidId")
            interstitialAd.loadFromBid(bidId)
        } else {
            interstitialAd.customParams.apply {
                val targeting = CAS.defaults
                age = targeting.age
                // Gender 1 and 2 pass through; any other value is sent as -1.
                gender = when (targeting.gender) {
                    1 -> 1
                    2 -> 2
                    else -> -1
                }
            }
            interstitialAd.load()
        }
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        if (ad?.engine == null) {
            onShowFailed("Ad not ready")
        } else {
            // The bid notice is sent just before showing, and only when the engine exists.
            bidder?.notifyBidUsed()
            ad?.show(getActivity())
        }
    }

    override fun onLoad(ad: InterstitialAd) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, ad: InterstitialAd) {
        postLoadFailure(reason, 3)
    }

    override fun onDismiss(ad: InterstitialAd) {
        scheduleDispose()
    }

    override fun onVideoCompleted(ad: InterstitialAd) {}

    override fun onDisplay(ad: InterstitialAd) {
        onAdShown()
    }

    override fun onClick(ad: InterstitialAd) {
        onAdClicked()
    }

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(ad)
        ad = null
    }
}
