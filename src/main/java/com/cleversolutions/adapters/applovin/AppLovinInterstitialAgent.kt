/*
 * Loads an AppLovin interstitial, keeps the received ad and shows it through a new
 * AppLovinInterstitialAd. The flow runs from onInvalidate to adReceived, which stores the ad, then
 * onPresent, then adHidden, which schedules disposal, and finally dispose, which clears the ad.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.MediationAdBase

class AppLovinInterstitialAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : MediationAdBase(), AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener {

    private var ad: AppLovinAd? = null

    override fun isReady(): Boolean {
        // Ready only while a received ad is held. dispose() clears it.
        return super.isReady() && ad != null
    }

    override fun onInvalidate() {
        // An empty zone loads by the interstitial size instead of by zone id.
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun adReceived(ad: AppLovinAd?) {
        // A null ad is stored as-is and still reported as loaded, so isReady() then stays false.
        this.ad = ad
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportError(this, errorCode)
    }

    override fun onPresent() {
        // A display object is created for each show. Both listeners are attached before
        // showAndRender, so that adDisplayed and adClicked reach this agent.
        AppLovinInterstitialAd.create(sdk, getContext()).also {
            it.setAdClickListener(this@AppLovinInterstitialAgent)
            it.setAdDisplayListener(this@AppLovinInterstitialAgent)
        }.showAndRender(ad)
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    /**
     * Disposal runs later through scheduleDispose, and dispose() then drops the held ad.
     */
    override fun adHidden(ad: AppLovinAd?) {
        scheduleDispose()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun dispose() {
        super.dispose()
        this.ad = null
    }

}
