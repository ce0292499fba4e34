/*
 * Wraps a KidozInterstitialController for the given Kidoz ad type and turns its listener callbacks
 * into mediation load, show, reward and close events. The controller is created on the first load
 * and then reused. After two load failures in a row it is released, so the next load builds a
 * fresh one.
 */
package com.cleversolutions.adapters.kidoz

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationAdBase
import com.kidoz.sdk.api.a_2.a_3

internal class KidozInterstitialAdapter(private val adType: a_3) : MediationAdBase(),
    com.kidoz.sdk.api.ui_views.interstitial.a_2.a_3,
    com.kidoz.sdk.api.ui_views.interstitial.a_2.b {

    private var interstitial: KidozInterstitialController? = null

    /**
     * Set while a load request waits for the load result callback
     */
    private var loadPending = false

    private var failureCount = 0

    /**
     * Ready only when the base state is ready and a controller exists and reports loaded.
     */
    override fun isReady(): Boolean = super.isReady() && interstitial?.isLoaded() == true

    override fun isAllowed(): Boolean = false

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onRelease() {
        loadPending = true
        // A controller that is already loaded is reported at once without a new load; otherwise an
        // existing one gets the current activity before loading again.
        var ad = interstitial
        if (ad == null) {
            ad = KidozInterstitialController(getActivity(), adType)
            ad.setListener(this)
            if (adType == a_3.REWARDED_VIDEO) {
                ad.setRewardListener(this)
            }
            interstitial = ad
        } else if (ad.isLoaded()) {
            onAdLoaded()
            return
        } else {
            ad.setActivity(getContext() as? Activity)
        }
        ad.load()
    }

    override fun onPresent() {
        // Requires a controller created by an earlier load, and presenting it twice throws.
        val ad = interstitial!!
        ad.setActivity(getContext() as? Activity)
        if (ad.isPresented) throw Exception("Already presented")
        ad.present()
    }

    override fun a() {
        // On Ad Has Failed To Load
        if (loadPending) {
            loadPending = false
            // failureCount is cleared by a successful load in f(). So a first failure posts "Load
            // Failed", and a second in a row drops the controller and posts "Session ignored" with
            // 560f.
            if (++failureCount < 2) {
                postLoadFailure("Load Failed", 0)
            } else {
                interstitial?.release()
                interstitial = null
                failureCount = 0
                postLoadFailure("Session ignored", 0, 560f)
            }
        }
    }

    override fun c() {
        notifyCompleted()
    }

    override fun b() {
        // On Ad Has Not Been Filled
        if (loadPending) {
            loadPending = false
            postLoadFailure("No Fill", 3)
        }
    }

    override fun d() {

    }

    override fun e() {
        onAdShown()
    }

    override fun f() {
        failureCount = 0
        onAdLoaded()
    }

    override fun g() {
        scheduleDispose()
    }
}
