/*
 * Adapts a Vungle placement to MediationAdBase for full-screen play. Readiness and onInvalidate
 * both check Vungle.canPlayAd, so an ad the SDK already holds is reported loaded without a new
 * request. Otherwise loadAd runs with this adapter as its callback. Every callback that reports
 * something acts only when its placement equals placementId. onAdLoad then reports the ad loaded,
 * onAdStart reports it shown, onAdRewarded reports completion, onAdEnd schedules disposal and
 * onError maps the exception through handleError.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAdBase
import com.vungle.warren.AdConfig
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException

class VungleInterstitialAdapter(
    private val placementId: String,
    private val adMarkup: String?
) : MediationAdBase(), LoadAdCallback, PlayAdCallback {

    override fun isReadyOnMain(): Boolean {
        return super.isReadyOnMain()
                && Vungle.canPlayAd(placementId, adMarkup)
    }

    override fun onInvalidate() {
        if (Vungle.canPlayAd(placementId, adMarkup)) {
            onAdLoaded()
        } else {
            // The result arrives later, either as a load through onAdLoad or as a failure through
            // onError.
            Vungle.loadAd(placementId, adMarkup, AdConfig(), this)
        }
    }

    override fun creativeId(creativeId: String?) {}

    override fun onPresent() {
        // A fresh config for each show carries the current CAS mute setting into playback.
        val config = AdConfig()
        config.setMuted(getCasInstance().mutedAdSounds)
        Vungle.playAd(placementId, adMarkup, config, this)
    }

    override fun onAdClick(placement: String) {
        if (placement == placementId) {
            onAdClicked()
        }
    }

    override fun onAdEnd(placement: String) {
        if (placement == placementId) {
            scheduleDispose()
        }
    }

    override fun onAdEnd(placement: String, completed: Boolean, isCTAClicked: Boolean) {}
    override fun onAdLeftApplication(placement: String) {}
    override fun onAdLoad(placement: String) {
        if (placement == placementId) {
            onAdLoaded()
        }
    }

    override fun onAdRewarded(placement: String) {
        if (placement == placementId) {
            notifyCompleted()
        }
    }

    override fun onAdStart(placement: String) {
        if (placement == placementId) {
            onAdShown()
        }
    }

    override fun onAdViewed(placement: String) {}
    override fun onError(placement: String, exception: VungleException?) {
        if (placement == placementId) {
            handleError(exception)
        }
    }
}
