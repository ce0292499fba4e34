/*
 * Adapts a Yandex RewardedAd to MediationAdBase, in the same way as the interstitial adapter.
 * onInvalidate calls releaseResources, and onRelease replaces the ad object with a new one loaded
 * with the shared targeting request. isReady only needs an ad object, while isReadyOnMain also
 * needs the SDK to report it loaded. Completion is reported from onRewarded. A failed load and
 * dispose both pass the ad to scheduleTargetDestroy and clear the field, and onTargetDestroy then
 * calls destroy on it.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.mediation.MediationAdBase
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.rewarded.Reward
import com.yandex.mobile.ads.rewarded.RewardedAd
import com.yandex.mobile.ads.rewarded.RewardedAdEventListener

class YandexRewardedAdapter(
    private val placementId: String
) : MediationAdBase(), RewardedAdEventListener {
    private var rewardedAd: RewardedAd? = null

    override fun isReady(): Boolean {
        return super.isReady() && rewardedAd != null
    }

    override fun isReadyOnMain(): Boolean {
        return super.isReadyOnMain() && rewardedAd?.isLoaded == true
    }

    override fun isAllowed(): Boolean {
        return false
    }

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? RewardedAd)?.destroy()
    }

    override fun onRelease() {
        // Each release destroys the ad before, if any, and builds a new ad. The listener is set
        // before loadAd so load callbacks reach this adapter.
        scheduleTargetDestroy(this.rewardedAd)
        val rewardedAd = RewardedAd(getSdk().context)
        rewardedAd.setAdUnitId(placementId)
        rewardedAd.setRewardedAdEventListener(this)
        rewardedAd.loadAd(createAdRequest())
        this.rewardedAd = rewardedAd
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        // The field is non-null here only while an ad object exists. A failed load or dispose sets
        // it to null.
        rewardedAd!!.show()
    }

    override fun onAdDismissed() {
        // Dismissal only schedules disposal. notifyCompleted comes from onRewarded.
        scheduleDispose()
    }

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        scheduleTargetDestroy(rewardedAd)
        // Clearing the field makes isReady false until the next onRelease builds a new ad.
        rewardedAd = null
        handleRequestError(adRequestError)
    }

    override fun onImpression(impressionData: ImpressionData?) {
        logInfo("Impression data: " + impressionData?.rawData)
    }

    override fun onLeftApplication() {}
    override fun onReturnedToApplication() {}
    override fun onRewarded(reward: Reward) {
        // Completion is reported on every onRewarded callback, whatever the reward's amount or
        // type.
        notifyCompleted()
    }

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(rewardedAd)
        rewardedAd = null
    }
}
