/*
 * Connects InMobi to the mediation. prepareSettings fills the account id, and initMain hands it to
 * the SDK, whose init listener decides success. Each init method reads a numeric placement from
 * the provider's settings, and bidding builds a unit only when a bidding placement is configured.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.inmobi.InMobiBannerAgent
import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit
import com.cleversolutions.adapters.inmobi.InMobiInterstitialAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.inmobi.ads.InMobiInterstitial
import com.inmobi.sdk.InMobiSdk
import kotlin.reflect.KClass

/**
 * InMobi. Each provider's settings name the account (appId) and its placements: banner_Id, inter_Id and reward_Id
 * (the interstitial agent serves the rewarded ad too), and the ones that bid, when it bids: banner_rtb (banner_rtbLEAD,
 * banner_rtbMREC), inter_rtb and reward_rtb.
 */
class InMobiAdapter : MediationNetwork("InMobi") {

    override fun getRequiredVersion(): String = "10.0.1"

    override fun getVersionAndVerify(): String = InMobiSdk.getVersion()

    override fun getNetworkClass(): KClass<out Any> = InMobiInterstitial::class

    override fun prepareSettings(info: AdUnitInfo) {
        // The first non-empty appId is kept; a provider without one leaves the field empty for a
        // later provider to fill.
        if (appID.isEmpty()) appID = info.json.optString("appId")
    }

    override fun initMain() {
        // The listener gets a null error on success; otherwise failure is reported with the
        // error's message, or an empty one.
        InMobiSdk.init(getContextService().context, appID) { error -> onInitialized(error == null, error?.message.orEmpty()) }
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        InMobiInterstitialAgent(info.json.getLong("inter_Id"), null)

    /**
     * The rewarded ad reuses the interstitial agent and differs only in the reward_Id placement.
     */
    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        InMobiInterstitialAgent(info.json.getLong("reward_Id"), null)

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        InMobiBannerAgent(info.json.getLong("banner_Id"), null)

    /**
     * The bidding placement is stored as a string and converted with toLong, which throws
     * NumberFormatException on a non-numeric value such as "abc".
     */
    override fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? =
        getRemoteField(adType, size, true, true)?.let { info.json.optString(it) }?.ifEmpty { null }
            ?.let { InMobiBiddingUnit(adType, info, it.toLong()) }
}
