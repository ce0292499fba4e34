/*
 * Connects Unity Ads to the mediation. The game id comes from the first provider that has one, and
 * initMain starts the SDK with the demo mode flag and a listener that reports the result. One
 * InterstitialAdapter class serves both full screen formats, and BannerAdapter serves banners.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.unity.BannerAdapter
import com.cleversolutions.adapters.unity.InterstitialAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.unity3d.ads.IUnityAdsInitializationListener
import com.unity3d.ads.UnityAds
import kotlin.reflect.KClass

/**
 * Unity Ads. Each provider's settings name the game (appId) and its placements: banner_Id, inter_Id and reward_Id
 * (one agent serves the interstitial and the rewarded ad).
 */
class UnityAdapter : MediationNetwork("Unity") {

    override fun getRequiredVersion(): String = "4.2.1"

    override fun getVersionAndVerify(): String = UnityAds.getVersion()

    override fun getNetworkClass(): KClass<out Any> = UnityAds::class

    override fun prepareSettings(info: AdUnitInfo) {
        if (appID.isEmpty()) appID = info.json.optString("appId")
    }

    override fun initMain() {
        // isDemoAdMode is passed as the SDK's test mode flag, so it decides whether test ads are
        // served.
        UnityAds.initialize(getContextService().context, appID, isDemoAdMode, object : IUnityAdsInitializationListener {
            override fun onInitializationComplete() = onInitialized(true, "")

            // Only the message is reported; the error kind is dropped.
            override fun onInitializationFailed(error: UnityAds.UnityAdsInitializationError, message: String) =
                onInitialized(false, message)
        })
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        InterstitialAdapter(info.json.getString("inter_Id"))

    /**
     * Same agent class as the interstitial; only the placement from reward_Id differs.
     */
    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        InterstitialAdapter(info.json.getString("reward_Id"))

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        BannerAdapter(info.json.getString("banner_Id"))
}
