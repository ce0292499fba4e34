package com.cleversolutions.adapters.adcolony

import android.view.View
import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyAdSize
import com.adcolony.sdk.AdColonyAdView
import com.adcolony.sdk.AdColonyAdViewListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.mediation.j

internal class BannerAgent(val zone: String, private val adm: String?) : j() {
    private var adView: AdColonyAdView? = null
    private val listener = BannerListener(this)
    /**
     * An empty SDK version string is taken to mean the AdColony SDK is not ready for requests.
     */
    private val isSdkUnavailable: Boolean
        get() = AdColony.getSDKVersion().isEmpty()

    override fun u0(): AdColonyAdView? = adView

    private class BannerListener(private val agent: BannerAgent) : AdColonyAdViewListener() {
        override fun onClicked(view: AdColonyAdView?) {
            agent.onAdClicked()
        }

        override fun onRequestFilled(view: AdColonyAdView?) {
            if (view == null) {
                agent.S("Loaded Null ad view", 0)
                return
            }
            // Check current zone is same as this ad
            if (agent.zone != view.zoneId) return
            view.visibility = View.VISIBLE
            // Setting visibility can be refused by the system, so it is read back; a view that
            // stays hidden is released and reported as blocked instead of loaded.
            if (view.visibility != View.VISIBLE) {
                agent.w(view)
                agent.S("Ad blocked by OS", 0, 360f)
                return
            }
            agent.adView = view
            agent.onAdLoaded()
        }

        override fun onRequestNotFilled(zone: AdColonyZone?) {
            if (zone == null || agent.zone != zone.zoneID) return
            // Zone type 1 is the banner format
            if (zone.zoneType != 1)
                agent.S("Ad Zone have not Banner format", 6)
            else if (zone.isValid)
                agent.S("No Fill", 3)
            else agent.S("Ad Zone invalid", 0)
        }
    }

    override fun V(target: Any) {
        super.V(target)
        (target as? AdColonyAdView)?.destroy()
    }

    override fun Y() {
        if (isSdkUnavailable) {
            S("Not initialized", 0, 5f)
            return
        }
        val options = AdColonyAdOptions()
        if (adm.isNullOrEmpty() == false) {
            N("Load ad with adm : $adm")
            options.setOption("adm", adm)
        }
        // Size code 1 maps to a leaderboard and 2 to a medium rectangle; any other value falls
        // back to the standard banner.
        val adSize = when (q0()) {
            1 -> AdColonyAdSize.LEADERBOARD
            2 -> AdColonyAdSize.MEDIUM_RECTANGLE
            else -> AdColonyAdSize.BANNER
        }
        AdColony.requestAdView(zone, listener, adSize, options)
    }

    /**
     * The current view is handed to w and the reference cleared, so u0 returns null afterwards.
     */
    override fun x() {
        super.x()
        w(adView)
        adView = null
    }
}
