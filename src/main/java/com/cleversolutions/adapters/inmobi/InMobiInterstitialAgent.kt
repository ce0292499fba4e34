/*
 * Wraps one InMobi interstitial placement as a mediation ad. The ad object is built lazily, by
 * preload() when bidding or by onRelease otherwise. With bidding, preload fetches and the fetch
 * callbacks report to InMobiBiddingUnit, and onRelease then loads the fetched ad through the
 * preload manager. The inner listener turns load, show, click, dismiss and reward events into base
 * class calls. Dismissal schedules dispose, which drops the ad so the next load builds a new one.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import androidx.annotation.MainThread
import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit.BiddingAgent
import com.cleversolutions.ads.mediation.MediationAdBase
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.ads.listeners.InterstitialAdEventListener

internal class InMobiInterstitialAgent(
        private val placementId: Long,
        bidding: InMobiBiddingUnit?
) : MediationAdBase(), BiddingAgent {

    private val listener = InterstitialListener(bidding)
    private var interstitial: InMobiInterstitial? = null
    private var creativeId: String? = null

    /**
     * isReady only checks that an ad object exists, while isReadyOnMain also asks the SDK whether
     * the ad is ready, treating no ad as not ready.
     */
    override fun isReady(): Boolean = super.isReady() && interstitial != null

    override fun isReadyOnMain(): Boolean = super.isReadyOnMain() && interstitial?.isReady ?: false

    override fun isAllowed(): Boolean = false

    @MainThread
    fun createInterstitial(activity: Activity): InMobiInterstitial {
        // The listener is passed at construction, so every callback for this ad reaches the inner
        // listener.
        val ad = InMobiInterstitial(activity, placementId, listener)
        interstitial = ad
        ad.setExtras(InMobiHelper.buildExtras(this))
        return ad
    }

    override fun onRelease() {
        // Reuses the ad built by preload() when bidding; otherwise it is created here.
        val ad = interstitial ?: createInterstitial(getActivity()!!)
        val bidding = listener.bidding
        // With bidding the ad fetched by preload() is loaded
        if (bidding != null) {
            ad.preloadManager.load()
        } else {
            ad.load()
        }
    }

    override fun onInvalidate() {
        releaseResources()
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        // The preload context is used when it is an Activity; otherwise the base class activity is
        // used.
        val ad = interstitial ?: createInterstitial(
                context as? Activity ?: getActivity()!!
        )
        ad.preloadManager.preload()
    }

    override fun onPresent() = interstitial!!.show()

    override fun dispose() {
        super.dispose()
        interstitial = null
    }

    private inner class InterstitialListener(val bidding: InMobiBiddingUnit?) : InterstitialAdEventListener() {

        override fun onAdLoadSucceeded(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            // The creative id is stored before the load is reported to the base class.
            setCreativeId(adMetaInfo.getCreativeID())
            this@InMobiInterstitialAgent.onAdLoaded()
        }

        override fun onAdLoadFailed(ad: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
            val error = InMobiHelper.toBidError(adRequestStatus)
            postLoadFailure(error.message, error.code)
        }

        override fun onAdFetchSuccessful(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            // Fetch results matter only for bidding; with no bidding unit they are dropped.
            bidding?.onLoadSuccess(this@InMobiInterstitialAgent, adMetaInfo)
        }

        override fun onAdFetchFailed(ad: InMobiInterstitial, adRequestStatus: InMobiAdRequestStatus) {
            bidding?.onLoadFailure(this@InMobiInterstitialAgent, adRequestStatus)
        }

        override fun onAdDisplayed(ad: InMobiInterstitial, adMetaInfo: AdMetaInfo) {
            this@InMobiInterstitialAgent.onAdShown()
        }

        override fun onAdDisplayFailed(ad: InMobiInterstitial) {
            // A display failure carries no status, so a fixed reason is reported.
            onShowFailed("Internal")
        }

        override fun onAdDismissed(ad: InMobiInterstitial) {
            // Dismissal schedules dispose, which clears the interstitial reference.
            scheduleDispose()
        }

        override fun onAdClicked(ad: InMobiInterstitial, metaInfo: Map<Any, Any>) {
            this@InMobiInterstitialAgent.onAdClicked()
        }

        override fun onRewardsUnlocked(ad: InMobiInterstitial, metaInfo: Map<Any, Any>) {
            // Unlocked rewards are reported as a completed view.
            notifyCompleted()
        }
    }
}
