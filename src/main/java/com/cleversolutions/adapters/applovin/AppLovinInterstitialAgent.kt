package com.cleversolutions.adapters.applovin

import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.i

class AppLovinInterstitialAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : i(), AppLovinAdLoadListener, AppLovinAdDisplayListener,
    AppLovinAdClickListener {

    private var ad: AppLovinAd? = null

    override fun J(): Boolean {
        // Ready only while a received ad is held. x() clears it.
        return super.J() && ad != null
    }

    override fun Y() {
        // An empty zone loads by the INTERSTITIAL size. Otherwise the zone decides the format.
        if (zone.isEmpty()) {
            sdk.adService.loadNextAd(AppLovinAdSize.INTERSTITIAL, this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    override fun adReceived(ad: AppLovinAd?) {
        // A null ad is stored as-is and still reported as loaded, so J() then stays false.
        this.ad = ad
        onAdLoaded()
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportError(this, errorCode)
    }

    override fun i0() {
        // A new display object is created for each show, with this agent as both click and display
        // listener.
        AppLovinInterstitialAd.create(sdk, B()).also {
            it.setAdClickListener(this@AppLovinInterstitialAgent)
            it.setAdDisplayListener(this@AppLovinInterstitialAgent)
        }.showAndRender(ad)
    }

    override fun adDisplayed(ad: AppLovinAd?) {
        onAdShown()
    }

    override fun adHidden(ad: AppLovinAd?) {
        P()
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun x() {
        super.x()
        this.ad = null
    }

}
