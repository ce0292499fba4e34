/*
 * Connects AppLovin MAX fullscreen callbacks to the mediation base class for the interstitial and
 * rewarded subclasses. A bid passed to setBid overrides the reported instance id and network name.
 * Without a bid, the base id and the bidding unit's name are used. Load callbacks store or clear
 * the loaded MaxAd, so maxAd holds the latest result, and hiding the ad schedules disposal.
 */
package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxError
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase

abstract class AppLovinFullscreenAgent(protected val adUnit: AppLovinBidding) :
    MediationAdBase(),
    MaxAdListener,
    AppLovinBidding.AppLovinBidAd {

    private var ad: MaxAd? = null
    private var adInfo: AdUnitInfo? = null

    override val maxAd: MaxAd?
        get() = ad

    override fun setBid(bid: AdUnitInfo?) {
        adInfo = bid
    }

    override fun getInstanceId(): String {
        return adInfo?.key() ?: super.getInstanceId()
    }

    override fun getNetworkName(): String {
        return adInfo?.name ?: adUnit.getNetworkName()
    }

    fun getAdInfo(): AdUnitInfo? = adInfo

    fun setAd(ad: MaxAd?) {
        this.ad = ad
    }

    override fun onAdLoaded(ad: MaxAd?) {
        setAd(ad)
        onAdLoaded()
    }

    override fun onAdLoadFailed(advertiser: String?, error: MaxError?) {
        // The ad is cleared before the failure is reported, so maxAd is already null when the
        // bidding unit handles the error.
        setAd(null)
        adUnit.reportLoadError(this, error)
    }

    override fun onAdClicked(ad: MaxAd?) {
        onAdClicked()
    }

    override fun onAdDisplayed(ad: MaxAd?) {
        onAdShown()
    }

    override fun onAdHidden(ad: MaxAd?) {
        scheduleDispose()
    }

    override fun onAdDisplayFailed(ad: MaxAd?, error: MaxError?) {
        onShowFailed("${error?.code} : ${error?.message}")
    }
}
