/*
 * Loads and shows a myTarget rewarded ad for the mediation layer, in the same flow as the
 * interstitial. onRelease swaps in a new RewardedAd and loads it by bid ID or with targeting
 * params. The listener forwards load, no-fill, display and click to the base class. Presenting
 * needs a loaded engine and sends the bid notice first; granting the reward reports completion,
 * and dismissal schedules disposal.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdBase
import com.my.target.ads.Reward
import com.my.target.ads.RewardedAd

internal class MyTargetRewardedAd(
    private val slotId: Int,
    private val bidder: MyTargetBidder?
) : MediationAdBase(), RewardedAd.RewardedAdListener {

    private var ad: RewardedAd? = null

    /**
     * Ready only when the base class agrees and the ad has an engine; before a load finishes or
     * after dispose this is false.
     */
    override fun isReady(): Boolean
        = super.isReady() && ad?.engine != null

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        if (target is RewardedAd) target.destroy()
    }

    override fun onRelease() {
        try {
            // Destroy errors are only logged, so a broken earlier ad cannot stop the new load.
            ad?.destroy()
        } catch (e: Throwable) {
            logError("On destroy error: $e")
        }
        val rewardedAd = RewardedAd(slotId, getSdk().context)
        rewardedAd.listener = this
        ad = rewardedAd
        val bidId = bidder?.bidId
        if (bidId != null) {
            logInfo("Load with bid: $bidId")
            rewardedAd.loadFromBid(bidId)
        } else {
            rewardedAd.customParams.apply {
                val targeting = CAS.defaults
                age = targeting.age
                // Gender 1 and 2 pass through; any other value is sent as -1.
                gender = when (targeting.gender) {
                    1 -> 1
                    2 -> 2
                    else -> -1
                }
            }
            rewardedAd.load()
        }
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        // With no engine the show fails at once and no bid notice is sent.
        if (ad?.engine == null) {
            onShowFailed("Ad not ready")
        } else {
            bidder?.notifyBidUsed()
            ad?.show(getActivity())
        }
    }

    override fun onLoad(ad: RewardedAd) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, ad: RewardedAd) {
        postLoadFailure(reason, 3)
    }

    override fun onDismiss(ad: RewardedAd) {
        scheduleDispose()
    }

    /**
     * Granting the reward calls notifyCompleted; dismissal separately schedules disposal.
     */
    override fun onReward(reward: Reward, ad: RewardedAd) {
        notifyCompleted()
    }

    override fun onDisplay(ad: RewardedAd) {
        onAdShown()
    }

    override fun onClick(ad: RewardedAd) {
        onAdClicked()
    }

    override fun dispose() {
        super.dispose()
        // The ad is handed off for deferred destruction and the field cleared, so isReady turns
        // false right away.
        scheduleTargetDestroy(ad)
        ad = null
    }
}
