/*
 * Connects Pangle to the mediation. The app id comes from the first provider that has one,
 * initMain builds an SDK config from it, and the init callback reports the result. Each init
 * method then wraps one ad unit from the settings in its agent.
 */
package com.cleversolutions.adapters

import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.cleversolutions.adapters.pangle.ExpressBannerAdapter
import com.cleversolutions.adapters.pangle.FullScreenVideoAdapter
import com.cleversolutions.adapters.pangle.RewardVideoAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import kotlin.reflect.KClass

/**
 * Pangle. Each provider's settings hold the app id (appId) and the ad units: banner_Id, inter_Id (a full screen
 * video) and reward_Id.
 */
class PangleAdapter : MediationNetwork("Pangle") {

    override fun getRequiredVersion(): String = "4.3.0.2"

    override fun getVersionAndVerify(): String = TTAdSdk.getAdManager().sdkVersion

    override fun getNetworkClass(): KClass<out Any> = TTAdSdk::class

    override fun prepareSettings(info: AdUnitInfo) {
        // Later providers cannot replace an app id that is already set; an empty appId leaves the
        // field open.
        if (appID.isEmpty()) appID = info.json.optString("appId")
    }

    override fun initMain() {
        // The config carries only the app id; no other option is set.
        val config = TTAdConfig.Builder().appId(appID).build()
        TTAdSdk.init(getContextService().context, config, object : TTAdSdk.InitCallback {
            override fun success() = onInitialized(true, "")

            // Joins the message and the code; for example, message "timeout" with code 1 gives
            // "timeout Code: 1", and a null message prints as "null".
            override fun fail(code: Int, message: String?) = onInitialized(false, "$message Code: $code")
        })
    }

    /**
     * The interstitial is served by the full screen video agent.
     */
    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        FullScreenVideoAdapter(info.json.getString("inter_Id"), null)

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        RewardVideoAdapter(info.json.getString("reward_Id"), null)

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        ExpressBannerAdapter(info.json.getString("banner_Id"), null)
}
