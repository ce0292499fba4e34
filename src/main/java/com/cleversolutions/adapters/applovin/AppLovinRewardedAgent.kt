package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinIncentivizedInterstitial
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdRewardListener
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAdBase

class AppLovinRewardedAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationAdBase(), AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener, AppLovinAdRewardListener {

    private var interstitial: AppLovinIncentivizedInterstitial? = null
    /**
     * Starts as the zone and is replaced when an ad is displayed.
     */
    private var adID: String? = zone

    override fun isReady(): Boolean {
        return super.isReady() && interstitial != null
    }

    override fun onInvalidate() {
        // Each load replaces any previous object. isReady() is true as soon as one exists, even before
        // the preload finishes.
        val incentivized = if (zone.isEmpty()) {
            AppLovinIncentivizedInterstitial.create(sdk)
        } else {
            AppLovinIncentivizedInterstitial.create(zone, sdk)
        }.also { interstitial = it }
        // Preload the ad
        incentivized.preload(this)
    }

    fun setAdID(value: String?) {
        adID = value
    }

    override fun adReceived(ad: AppLovinAd?) {
        // The received ad is not kept, because showing uses interstitial.
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportError(this, errorCode)
    }

    override fun onPresent() {
        val ad = interstitial
        // Shows only when the SDK reports the ad ready. Otherwise onShowFailed reports the reason.
        if (ad != null && ad.isAdReadyToDisplay) {
            ad.show(getContext(), this, null, this, this)
        } else {
            onShowFailed("Ad not ready")
        }
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        // Falls back to the zone when the ad or its id is null.
        setAdID(ad?.adIdNumber?.toString() ?: zone)
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        scheduleDispose()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    // Reward was verified
    override fun userRewardVerified(ad: AppLovinAd?, params: Map<String, String>?) {
        // Only verified rewards call notifyCompleted(). Rejected rewards, failed validation and over-quota
        // callbacks do nothing.
        notifyCompleted()
    }

    override fun userRewardRejected(ad: AppLovinAd?, params: Map<String, String>?) {
    }

    override fun validationRequestFailed(ad: AppLovinAd?, error: Int) {
    }

    override fun userOverQuota(ad: AppLovinAd?, params: Map<String, String>?) {
    }

    override fun dispose() {
        super.dispose()
        interstitial = null
    }

}
