/*
 * Loads and shows an AppLovin MAX rewarded ad, reusing the fullscreen agent's load, click, display
 * and hide handling and adding the reward callbacks. onInvalidate gets the instance from
 * MaxRewardedAd.getInstance for the unit id and SDK, sets this agent as its listener and starts
 * the load.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxRewardedAd

class MaxRewardedAgent(unit: AppLovinBidding) : AppLovinFullscreenAgent(unit), MaxRewardedAdListener {
    private var rewardedAd: MaxRewardedAd? = null

    override fun isReady(): Boolean = super.isReady() && rewardedAd != null

    override fun onInvalidate() {
        val activity = getActivity()
        val rewardedAd = MaxRewardedAd.getInstance(
            adUnit.unitId,
            adUnit.getSdk(),
            activity
        )
        rewardedAd.setListener(this)

        this.rewardedAd = rewardedAd
        adUnit.disableRetries()
        rewardedAd.loadAd()
    }

    override fun onPresent() {
        val ad = rewardedAd
        if (ad != null && ad.isReady) {
            // The activity is updated before showing, because the instance was obtained with the
            // activity that was current at load time.
            MaxRewardedAd.updateActivity(getActivity())
            ad.showAd()
        } else onShowFailed("Ad not ready")
    }

    override fun onRewardedVideoStarted(ad: MaxAd?) = Unit

    /**
     * Both the completion and the reward callbacks call notifyCompleted, so it may run twice for one
     * show.
     */
    override fun onRewardedVideoCompleted(ad: MaxAd?) {
        notifyCompleted()
    }

    override fun onUserRewarded(ad: MaxAd?, reward: MaxReward?) {
        notifyCompleted()
    }

}
