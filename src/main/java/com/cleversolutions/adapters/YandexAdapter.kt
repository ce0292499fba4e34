/*
 * Connects Yandex Mobile Ads to the mediation. initMain starts the SDK with the context alone, and
 * each init method wraps one ad unit id from the provider's settings in its agent. A missing id
 * key makes getString fail when the agent is created.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.yandex.YandexBannerAdapter
import com.cleversolutions.adapters.yandex.YandexInterstitialAdapter
import com.cleversolutions.adapters.yandex.YandexRewardedAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.MobileAds
import kotlin.reflect.KClass

/**
 * Yandex Mobile Ads. Each provider's settings name its ad units: banner_Id, inter_Id and reward_Id.
 */
class YandexAdapter : MediationNetwork("Yandex") {

    override fun getRequiredVersion(): String = "5.2.0"

    override fun getVersionAndVerify(): String = MobileAds.getLibraryVersion()

    override fun getNetworkClass(): KClass<out Any> = BannerAdView::class

    override fun initMain() {
        // The completion callback always reports success; the SDK passes no error for it to check.
        MobileAds.initialize(getContextService().context) { onInitialized(true, "") }
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        YandexInterstitialAdapter(info.json.getString("inter_Id"))

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        YandexRewardedAdapter(info.json.getString("reward_Id"))

    /**
     * The size argument is not passed on; the agent gets only the ad unit id.
     */
    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        YandexBannerAdapter(info.json.getString("banner_Id"))
}
