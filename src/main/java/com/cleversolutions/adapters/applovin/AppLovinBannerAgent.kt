package com.cleversolutions.adapters.applovin

import android.view.View
import com.applovin.adview.AppLovinAdView
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinAdSize
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.mediation.BannerAdBase

class AppLovinBannerAgent(
    private val zone: String,
    private val sdk: AppLovinSdk
) : BannerAdBase(), AppLovinAdClickListener, AppLovinAdLoadListener {

    private var adView: AppLovinAdView? = null

    /**
     * Starts as the zone and is replaced by the ad id number each time an ad renders.
     */
    private var lastAdID: String = zone

    /**
     * Only a getBannerIndex() of 0 (BANNER) or 1 (LEADER) is valid, and others throw. Inside adReceived that
     * throw is reported through postLoadFailure.
     */
    private fun buildAdSize(): AppLovinAdSize {
        return when (getBannerIndex()) {
            0 -> AppLovinAdSize.BANNER
            1 -> AppLovinAdSize.LEADER
            else -> throw Exception("Wrong size")
        }
    }

    fun setAdView(view: AppLovinAdView?) {
        adView = view
    }

    override val view: AppLovinAdView? get() = adView

    override fun onTargetDestroy(target: Any) {
        // Base handling runs first, then AppLovin views are destroyed.
        super.onTargetDestroy(target)
        if (target is AppLovinAdView) {
            target.destroy()
        }
    }

    override fun onInvalidate() {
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
            postLoadFailure("Ad lost view", 0)
            return
        }
        try {
            // The view is built once and reused for later ads until dispose() clears it.
            var newAdView: AppLovinAdView? = view
            if (newAdView == null) {
                newAdView = AppLovinAdView(sdk, buildAdSize(), getContext())
                newAdView.setAdClickListener(this@AppLovinBannerAgent)
                newAdView.layoutParams = createLayoutParams()
                setAdView(newAdView)
                newAdView.visibility = View.VISIBLE
                // Checked right after setting it because the view may refuse VISIBLE. In that case
                // the ad is not rendered.
                if (newAdView.visibility != View.VISIBLE) {
                    // Visibility state may be changed or blocked
                    postLoadFailure("Ad blocked by OS", 0, 360f)
                    return
                }
            }
            setLastAdID(ad.adIdNumber.toString())
            newAdView.renderAd(ad)
            onAdLoaded()
        } catch (e: Throwable) {
            postLoadFailure(e.toString(), 0)
        }
    }

    override fun failedToReceiveAd(errorCode: Int) {
        AppLovinErrorMapper.reportError(this, errorCode)
    }

    override fun adClicked(ad: AppLovinAd?) {
        onAdClicked()
    }

    override fun dispose() {
        super.dispose()
        // scheduleTargetDestroy receives the view before the reference is cleared.
        scheduleTargetDestroy(adView)
        setAdView(null)
    }

    override fun onHidden() {
        val view = view
        view?.pause()
        super.onHidden()
    }

    override fun onPresent() {
        super.onPresent()
        // Expects a view to exist, and view is null after dispose().
        view!!.resume()
    }

}
