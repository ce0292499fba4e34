/*
 * Loads an AdColony banner view for one zone and reports the outcome to the mediation base.
 * onInvalidate checks the SDK, builds request options with the optional adm markup and a size
 * picked from the banner index, then requests a view. The nested listener filters callbacks by
 * zone, keeps the filled view in adView and reports load, failure or clicks. dispose and
 * onTargetDestroy hand views off to be destroyed.
 */
package com.cleversolutions.adapters.adcolony

import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.mediation.BannerAdBase

internal class BannerAgent(val zone: String, private val adm: String?) : BannerAdBase() {
    private var adView: AdColonyAdView? = null
    private val listener = BannerListener(this)
    /**
     * An empty SDK version string is taken to mean the SDK cannot serve requests yet.
     */
    private val isSdkUnavailable: Boolean
        get() = AdColony.getSDKVersion().isEmpty()

    override val view: AdColonyAdView? get() = adView

    private class BannerListener(private val agent: BannerAgent) : AdColonyAdViewListener() {
        override fun onClicked(view: AdColonyAdView?) {
            agent.onAdClicked()
        }

        override fun onRequestFilled(view: AdColonyAdView?) {
            if (view == null) {
                agent.postLoadFailure("Loaded Null ad view", 0)
                return
            }
            // Check current zone is same as this ad
            if (agent.zone != view.zoneId) return
            // Visibility is set and then read back; if the view does not keep VISIBLE it is
            // scheduled for destruction and the load fails instead of the view being stored.
            view.visibility = View.VISIBLE
            if (view.visibility != View.VISIBLE) {
                agent.scheduleTargetDestroy(view)
                agent.postLoadFailure("Ad blocked by OS", 0, 360f)
                return
            }
            agent.adView = view
            agent.onAdLoaded()
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            // Only this agent's zone is reported; a null zone or another zone's callback is
            // ignored.
            if (zone == null || agent.zone != zone.zoneID) return
            // Zone type 1 is the banner format
            if (zone.zoneType != 1)
                agent.postLoadFailure("Ad Zone have not Banner format", 6)
            else if (zone.isValid)
                agent.postLoadFailure("No Fill", 3)
            else agent.postLoadFailure("Ad Zone invalid", 0)
        }
    }

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? AdColonyAdView)?.destroy()
    }

    override fun onInvalidate() {
        if (isSdkUnavailable) {
            postLoadFailure("Not initialized", 0, 5f)
            return
        }
        val options = AdColonyAdOptions()
        if (adm.isNullOrEmpty() == false) {
            logInfo("Load ad with adm : $adm")
            options.setOption("adm", adm)
        }
        // Banner index 1 maps to leaderboard, 2 to medium rectangle, and any other value,
        // including 0, to the standard banner size.
        val adSize = when (getBannerIndex()) {
            1 -> AdColonyAdSize.LEADERBOARD
            2 -> AdColonyAdSize.MEDIUM_RECTANGLE
            else -> AdColonyAdSize.BANNER
        }
        AdColony.requestAdView(zone, listener, adSize, options)
    }

    /**
     * The current view is handed to scheduleTargetDestroy and the reference cleared, so view is null afterwards.
     */
    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(adView)
        adView = null
    }
}
