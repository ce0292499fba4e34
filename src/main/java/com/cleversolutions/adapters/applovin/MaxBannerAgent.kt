/*
 * Hosts an AppLovin MAX banner view for the mediation banner base class. onInvalidate builds a
 * MaxAdView sized by the banner index, with auto refresh stopped and auto retries disabled, stores
 * it and calls releaseResources. onRelease then makes the view visible and starts the load. Load
 * callbacks stop auto refresh and store the result, and expand and collapse toggle the lock state.
 * dispose hands the view to scheduleTargetDestroy, and onTargetDestroy destroys any MaxAdView it
 * receives.
 */
package com.cleversolutions.adapters.applovin

import android.graphics.Color
import android.view.View
import androidx.annotation.MainThread
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase

class MaxBannerAgent(private val adUnit: AppLovinBidding) : BannerAdBase(), MaxAdViewAdListener,
    AppLovinBidding.AppLovinBidAd {

    private val adFormat: MaxAdFormat
        get() = when (getBannerIndex()) {
            1 -> MaxAdFormat.LEADER

            2 -> MaxAdFormat.MREC

            else -> MaxAdFormat.BANNER
        }

    private var ad: MaxAd? = null
    private var adView: MaxAdView? = null
    private var adInfo: AdUnitInfo? = null

    override val maxAd: MaxAd?
        get() = ad

    fun setAd(ad: MaxAd?) {
        this.ad = ad
    }

    fun setAdView(adView: MaxAdView?) {
        this.adView = adView
    }

    fun getAdInfo(): AdUnitInfo? = adInfo

    override fun setBid(bid: AdUnitInfo?) {
        adInfo = bid
    }

    override val view: MaxAdView?
        get() = adView

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? MaxAdView)?.destroy()
    }

    override fun getInstanceId(): String {
        return adInfo?.key() ?: super.getInstanceId()
    }

    override fun getNetworkName(): String {
        return adInfo?.name ?: adUnit.getNetworkName()
    }

    override fun onRelease() {
        // Needs the view created in onInvalidate; if no view is stored, the non-null assertion
        // throws.
        val adView = view!!
        adView.visibility = View.VISIBLE
        // If the system does not keep the view visible, the load is abandoned by throwing before
        // any request is sent.
        if (adView.visibility != View.VISIBLE) throw Error("Ad blocked by OS")
        adUnit.disableRetries()
        adView.loadAd()
    }

    override fun onInvalidate() {
        val context = getActivity()
        val adView = MaxAdView(adUnit.unitId, adFormat, adUnit.getSdk(), context)
        adView.setListener(this)
        adView.layoutParams = createLayoutParams()
        adView.setBackgroundColor(Color.TRANSPARENT)
        // Auto refresh is stopped here and again in both load callbacks, so the view does not keep
        // refreshing after a result arrives.
        adView.setExtraParameter("auto_retries_disabled", "true")
        adView.setExtraParameter("allow_pause_auto_refresh_immediately", "true")
        adView.stopAutoRefresh()
        setAdView(adView)
        releaseResources()
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdCollapsed(ad: MaxAd?) {
        setLockState(false)
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        onShowFailed("${error?.code} : ${error?.message}")
    }

    override fun onAdDisplayed(ad: MaxAd?) = Unit // Nothing

    override fun onAdExpanded(ad: MaxAd?) {
        setLockState(true)
    }

    override fun onAdHidden(ad: MaxAd?) = Unit // Nothing

    @MainThread
    override fun onAdLoadFailed(placementId: String?, error: MaxError?) {
        adView?.stopAutoRefresh()
        setAd(null)
        adUnit.reportLoadError(this, error)
    }

    @MainThread
    override fun onAdLoaded(ad: MaxAd?) {
        adView?.stopAutoRefresh()
        setAd(ad)
        onAdLoaded()
    }

    override fun dispose() {
        super.dispose()
        // The view is handed over for later destruction before the reference is cleared, so
        // onTargetDestroy still receives it.
        scheduleTargetDestroy(view)
        setAdView(null)
    }
}
