package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAdBase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

class AdMobInterstitialAgent(
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder
) : MediationAdBase() {

    private var interstitial: InterstitialAd? = null
    private val callback = AdMobFullScreenListener(this)

    override fun isReady(): Boolean {
        return super.isReady() && interstitial != null
    }

    override fun onRelease() {
        InterstitialAd.load(getSdk().context, adUnitId, requestBuilder.build(),
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    this@AdMobInterstitialAgent.setInterstitial(ad)
                    if (!handleLoaded(ad.responseInfo)) runCatching { ad.show(getActivity()) }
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
        val ad = interstitial!!
        ad.fullScreenContentCallback = callback
        ad.show(getActivity())
    }

    fun setInterstitial(ad: InterstitialAd?) {
        interstitial = ad
    }

    override fun dispose() {
        super.dispose()
        interstitial?.fullScreenContentCallback = null
        interstitial = null
    }
}
