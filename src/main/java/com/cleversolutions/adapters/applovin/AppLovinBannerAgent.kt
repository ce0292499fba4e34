package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.j

class AppLovinBannerAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : j(), AppLovinAdClickListener, AppLovinAdLoadListener {

    private var adView: AppLovinAdView? = null

    /**
     * Starts as the zone and is replaced by the ad id number each time an ad renders.
     */
    private var lastAdID: String = zone

    /**
     * Only a q0() of 0 (BANNER) or 1 (LEADER) is valid, and others throw. Inside adReceived that
     * throw is reported through U.
     */
    private fun buildAdSize(): AppLovinAdSize {
        return when (q0()) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }
    }

    fun setAdView(view: AppLovinAdView?) {
        adView = view
    }

    override fun u0(): AppLovinAdView? = adView

    override fun V(target: Any) {
        // Base handling runs first, then AppLovin views are destroyed.
        super.V(target)
        if (target is AppLovinAdView) {
            target.destroy()
        }
    }

    override fun Y() {
        if (zone.isEmpty()) {
            // An empty zone loads by size. Otherwise the zone decides the format.
            sdk.adService.loadNextAd(buildAdSize(), this)
        } else {
            sdk.adService.loadNextAdForZoneId(zone, this)
        }
    }

    fun setLastAdID(value: String) {
        lastAdID = value
    }

    override fun adReceived(ad: AppLovinAd?) {
        if (ad == null) {
            U("Ad lost view", 0)
            return
        }
        try {
            // The view is built once and reused for later ads until x() clears it.
            var newAdView: AppLovinAdView? = u0()
            if (newAdView == null) {
                newAdView = AppLovinAdView(sdk, buildAdSize(), B())
                newAdView.setAdClickListener(this@AppLovinBannerAgent)
                newAdView.layoutParams = o0()
                setAdView(newAdView)
                newAdView.visibility = View.VISIBLE
                // Checked right after setting it because the view may refuse VISIBLE. In that case
                // the ad is not rendered.
                if (newAdView.visibility != View.VISIBLE) {
                    // Visibility state may be changed or blocked
                    S("Ad blocked by OS", 0, 360f)
                    return
                }
            }
            setLastAdID(ad.adIdNumber.toString())
            newAdView.renderAd(ad)
            onAdLoaded()
        } catch (e: Throwable) {
            U(e.toString(), 0)
        }
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportError(this, errorCode)
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun x() {
        super.x()
        // w receives the view before the reference is cleared.
        w(adView)
        setAdView(null)
    }

    override fun y0() {
        val view = u0()
        view?.pause()
        super.y0()
    }

    override fun z0() {
        super.z0()
        // Expects a view to exist, and u0() is null after x().
        u0()!!.resume()
    }

}
