package com.cleversolutions.adapters.kidoz

import android.app.Activity
import android.util.Log
import com.kidoz.sdk.api.KidozInterstitial
import com.kidoz.sdk.api.a_2.a_3
import com.kidoz.sdk.api.ui_views.interstitial.a_2

/**
 * Holds one Kidoz interstitial or rewarded video of the SDK for an adapter: loads it, tells whether it is loaded
 * ([isLoaded]) and presents it once per load. The SDK's events go to the listeners set here.
 */
internal class KidozInterstitialController(activity: Activity?, private val adType: a_3) {

    private val interstitial = KidozInterstitial(activity, adType)

    /**
     * Set when the loaded ad is presented, until the next load.
     */
    var isPresented = false
        private set

    fun setListener(listener: a_2.a_3) = interstitial.setOnInterstitialEventListener(listener)

    fun setRewardListener(listener: a_2.b) = interstitial.setOnInterstitialRewardedEventListener(listener)

    fun setActivity(activity: Activity?) = interstitial.setActivity(activity)

    /**
     * Whether an ad is loaded.
     */
    fun isLoaded(): Boolean = interstitial.isLoaded

    fun load() {
        log("load")
        // Cleared before loading, so a new load never counts as already presented.
        isPresented = false
        interstitial.loadAd()
    }

    fun present() {
        log("present")
        // Set before show, so events the SDK raises during show already see the ad as presented.
        isPresented = true
        interstitial.show()
    }

    /**
     * The SDK's events no longer reach the adapter.
     */
    fun release() {
        log("release")
        // With both listeners null, later SDK events reach no adapter; the ad itself is not
        // destroyed.
        interstitial.setOnInterstitialEventListener(null)
        interstitial.setOnInterstitialRewardedEventListener(null)
    }

    private fun log(message: String) {
        // Logs only in debug mode, under the tag CAS.
        if (KidozDebug.debugMode) Log.d("CAS", "Kidoz $adType: $message")
    }
}
