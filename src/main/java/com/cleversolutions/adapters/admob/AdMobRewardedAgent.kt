package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAdBase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

class AdMobRewardedAgent(
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder
) : MediationAdBase(),
    OnUserEarnedRewardListener {

    private var rewardedAd: RewardedAd? = null
    private val callback = AdMobFullScreenListener(this)

    override fun isReady(): Boolean = super.isReady() && rewardedAd != null


    override fun onRelease() {
        RewardedAd.load(getSdk().context, adUnitId, requestBuilder.build(),
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    this@AdMobRewardedAgent.setRewardedAd(ad)
                    if (!handleLoaded(ad.responseInfo)) runCatching { ad.show(getActivity(), this@AdMobRewardedAgent) }
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    applyLoadError(error)
                }
            }
        )
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        val ad = rewardedAd!!
        ad.fullScreenContentCallback = callback
        ad.show(getActivity(), this)
    }

    fun setRewardedAd(ad: RewardedAd?) {
        rewardedAd = ad
    }

    override fun onUserEarnedReward(item: RewardItem) {
        notifyCompleted()
    }

    override fun dispose() {
        rewardedAd?.fullScreenContentCallback = null
        rewardedAd = null
        super.dispose()
    }
}
