/*
 * Adapts a Yandex InterstitialAd to MediationAdBase. onInvalidate calls releaseResources, and
 * onRelease replaces the ad object with a new one loaded with the shared targeting request.
 * isReady only needs an ad object, while isReadyOnMain also needs the SDK to report it loaded. A
 * failed load and dispose both pass the ad to scheduleTargetDestroy and clear the field, and
 * onTargetDestroy then calls destroy on it. Dismissal schedules dispose, which ends the same way.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.mediation.MediationAdBase
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdEventListener

class YandexInterstitialAdapter(
    private val placementId: String
) : MediationAdBase(), InterstitialAdEventListener {
    private var interstitialAd: InterstitialAd? = null

    override fun isReady(): Boolean {
        return super.isReady() && interstitialAd != null
    }

    override fun isReadyOnMain(): Boolean {
        return super.isReadyOnMain() && interstitialAd?.isLoaded == true
    }

    override fun isAllowed(): Boolean {
        return false
    }

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? InterstitialAd)?.destroy()
    }

    override fun onRelease() {
        // Each release destroys the ad before, if any, and builds a new ad. The listener is set
        // before loadAd so load callbacks reach this adapter.
        scheduleTargetDestroy(this.interstitialAd)
        val interstitialAd = InterstitialAd(getSdk().context)
        interstitialAd.setAdUnitId(placementId)
        interstitialAd.setInterstitialAdEventListener(this)
        interstitialAd.loadAd(createAdRequest())
        this.interstitialAd = interstitialAd
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onPresent() {
        // The field is non-null here only while an ad object exists. A failed load or dispose sets
        // it to null.
        interstitialAd!!.show()
    }

    override fun onAdDismissed() {
        // Dismissal only schedules disposal. dispose then destroys this ad and clears the field.
        scheduleDispose()
    }

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        scheduleTargetDestroy(interstitialAd)
        // Clearing the field makes isReady false until the next onRelease builds a new ad.
        interstitialAd = null
        handleRequestError(adRequestError)
    }

    override fun onImpression(impressionData: ImpressionData?) {
        logInfo("Impression data: " + impressionData?.getRawData())
    }

    /**
     * Leaving the app from an interstitial does not touch the lock state, unlike the banner
     * adapter.
     */
    override fun onLeftApplication() {}
    override fun onReturnedToApplication() {}

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(interstitialAd)
        interstitialAd = null
    }
}
