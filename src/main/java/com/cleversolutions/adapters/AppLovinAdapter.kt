package com.cleversolutions.adapters

import com.cleversolutions.adapters.applovin.AppLovinBannerAgent
import com.cleversolutions.adapters.applovin.AppLovinInterstitialAgent
import com.cleversolutions.adapters.applovin.AppLovinRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase

/**
 * AppLovin by zones. Each provider's settings name its zones: banner_Id, inter_Id and reward_Id (an empty zone loads
 * by size). The SDK key is the settings' applovin_app_id.
 */
class AppLovinAdapter : com.cleversolutions.adapters.applovin.AppLovinAdapter("AppLovin") {

    /**
     * optString, not getString: a missing key gives an empty zone rather than an exception.
     */
    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        AppLovinInterstitialAgent(info.json.optString("inter_Id"), sdk)

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        AppLovinRewardedAgent(info.json.optString("reward_Id"), sdk)

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        AppLovinBannerAgent(info.json.optString("banner_Id"), sdk)
}
