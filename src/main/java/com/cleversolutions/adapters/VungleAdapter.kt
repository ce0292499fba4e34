/*
 * Connects Vungle to the mediation. The app id comes from the first provider that has one, and
 * initMain hands it to Vungle.init with a callback that reports success or the exception's
 * message. Each init method wraps one placement from the settings in its agent, and the
 * interstitial agent also serves rewarded ads.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.vungle.VungleBannerAdapter
import com.cleversolutions.adapters.vungle.VungleInterstitialAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.vungle.warren.InitCallback
import com.vungle.warren.Vungle
import com.vungle.warren.error.VungleException
import kotlin.reflect.KClass

/**
 * Vungle. Each provider's settings name the app (appId) and its placements: banner_Id, inter_Id and reward_Id (one
 * agent serves the interstitial and the rewarded ad).
 */
class VungleAdapter : MediationNetwork("Vungle") {

    override fun getRequiredVersion(): String = "6.12.0"

    /**
     * The installed version is read through getConstValue from the VERSION_NAME constant of the
     * SDK's BuildConfig class.
     */
    override fun getVersionAndVerify(): String = getConstValue("com.vungle.warren.BuildConfig", "VERSION_NAME")

    override fun getNetworkClass(): KClass<out Any> = Vungle::class

    override fun prepareSettings(info: AdUnitInfo) {
        if (appID.isEmpty()) appID = info.json.optString("appId")
    }

    override fun initMain() {
        // Vungle.init takes the app id before the context, unlike the other SDKs here.
        Vungle.init(appID, getContextService().context, object : InitCallback {
            override fun onSuccess() = onInitialized(true, "")

            // localizedMessage may be null, so orEmpty reports an empty message instead.
            override fun onError(exception: VungleException) = onInitialized(false, exception.localizedMessage.orEmpty())
        })
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        VungleInterstitialAdapter(info.json.getString("inter_Id"), null)

    /**
     * The rewarded ad reuses the interstitial agent with the reward_Id placement.
     */
    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        VungleInterstitialAdapter(info.json.getString("reward_Id"), null)

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        VungleBannerAdapter(info.json.getString("banner_Id"), null)
}
