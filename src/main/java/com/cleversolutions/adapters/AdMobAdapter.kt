/*
 * Connects Google Mobile Ads to the mediation. The base class gets the required and installed SDK
 * versions and a class that proves the SDK is present. initMain starts the SDK and reports back
 * through onInitialized, and each init method turns one provider's settings into an agent for that
 * ad unit. Every agent gets its own new AdRequest.Builder, so units share no request state.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.admob.AdMobAppOpenLoader
import com.cleversolutions.adapters.admob.AdMobBannerAgent
import com.cleversolutions.adapters.admob.AdMobBiddingAgent
import com.cleversolutions.adapters.admob.AdMobInterstitialAgent
import com.cleversolutions.adapters.admob.AdMobRewardedAgent
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.AppOpenAdLoader
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import kotlin.reflect.KClass

/**
 * Google Mobile Ads (AdMob). Each provider's settings name its ad units: banner_Id, inter_Id and reward_Id; and its
 * bidding units, when it bids: banner_rtb (banner_rtbLEAD, banner_rtbMREC), inter_rtb and reward_rtb.
 */
class AdMobAdapter : MediationNetwork("AdMob") {

    override fun getRequiredVersion(): String = "20.6.0"

    override fun getVersionAndVerify(): String = MobileAds.getVersion().toString()

    override fun getNetworkClass(): KClass<out Any> = AdView::class

    override fun initMain() {
        // The completion listener ignores the status it receives and always reports success with
        // an empty message.
        MobileAds.initialize(getContextService().context) { onInitialized(true, "") }
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        AdMobInterstitialAgent(info.json.getString("inter_Id"), AdRequest.Builder())

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        AdMobRewardedAgent(info.json.getString("reward_Id"), AdRequest.Builder())

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        AdMobBannerAgent(info.json.getString("banner_Id"), AdRequest.Builder(), false)

    /**
     * getRemoteField picks the settings key for the ad type and size. If it gives no key, or the
     * settings hold an empty value for it, the chain ends in null and no bid item is made.
     */
    override fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? =
        getRemoteField(adType, size, true, true)?.let { info.json.optString(it) }?.ifEmpty { null }
            ?.let { AdMobBiddingAgent(adType, info, it, AdRequest.Builder()) }

    /**
     * The settings are the app open ad unit; its load starts at once.
     */
    override fun initAppOpenAd(settings: String, manager: AdManager): AppOpenAdLoader {
        // The same builder goes to the loader and is built here for the first request.
        val request = AdRequest.Builder()
        return AdMobAppOpenLoader(settings, request).also {
            // The loader is also the load callback, so the load result reaches it directly; the
            // settings string is used as the ad unit, in portrait orientation.
            AppOpenAd.load(getContextService().context, settings, request.build(), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, it)
        }
    }
}
