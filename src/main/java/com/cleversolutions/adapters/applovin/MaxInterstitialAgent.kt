/*
 * Loads and shows an AppLovin MAX interstitial through the fullscreen agent's callbacks.
 * onInvalidate creates a new ad with this agent as its listener and starts the load. onPresent
 * shows the ad only when the SDK reports it ready, and dispose destroys it.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.ads.MaxInterstitialAd

class MaxInterstitialAgent(unit: AppLovinBidding) : AppLovinFullscreenAgent(unit) {
    private var interstitialAd: MaxInterstitialAd? = null

    /**
     * Readiness also needs the ad object, which exists from onInvalidate until dispose.
     */
    override fun isReady(): Boolean = super.isReady() && interstitialAd != null

    override fun onInvalidate() {
        val interstitialAd = MaxInterstitialAd(
            adUnit.unitId,
            adUnit.getSdk(),
            getActivity()
        )
        interstitialAd.setListener(this)
        this.interstitialAd = interstitialAd
        adUnit.disableRetries()
        interstitialAd.loadAd()
    }

    override fun onPresent() {
        val ad = interstitialAd
        if (ad != null && ad.isReady) {
            ad.showAd()
        } else onShowFailed("Ad not ready")
    }

    override fun dispose() {
        super.dispose()
        interstitialAd?.destroy()
        interstitialAd = null
    }

}
