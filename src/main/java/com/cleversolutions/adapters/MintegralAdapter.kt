package com.cleversolutions.adapters

import com.cleversolutions.adapters.mintegral.BidRequest
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationNetwork
import com.mbridge.msdk.out.MBBidRewardVideoHandler
import com.mbridge.msdk.out.MBConfiguration
import com.mbridge.msdk.out.MBridgeSDKFactory
import com.mbridge.msdk.out.SDKInitStatusListener
import kotlin.reflect.KClass

/**
 * Mintegral, whose ads load from its SDK's own bids, so it takes part in the bidding only, and initializes early.
 * Each provider's settings hold the app id and key (appId, appKey) and the numeric ad units: banner_Id, inter_Id and
 * reward_Id, with their placements (banner_PlacementId, inter_PlacementId, reward_PlacementId) where they have one.
 */
class MintegralAdapter : MediationNetwork("Mintegral"), SDKInitStatusListener {

    private var appKey = ""

    override fun getRequiredVersion(): String = "16.1.61"

    override fun getVersionAndVerify(): String = MBConfiguration.SDK_VERSION

    override fun getNetworkClass(): KClass<out Any> = MBBidRewardVideoHandler::class

    /**
     * Mintegral is initialized early, since its ads come only through bidding.
     */
    override fun isEarlyInit(): Boolean = true

    override fun prepareSettings(info: AdUnitInfo) {
        // If either value is empty, both are taken from this provider, so the pair always comes
        // from one provider's settings, even if one of its values is empty.
        if (appID.isEmpty() || appKey.isEmpty()) {
            val data = info.json
            appID = data.optString("appId")
            appKey = data.optString("appKey")
        }
    }

    override fun initMain() {
        val sdk = MBridgeSDKFactory.getMBridgeSDK()
        // The result arrives through this object's onInitSuccess or onInitFail.
        sdk.init(sdk.getMBConfigurationMap(appID, appKey), getContextService().context, this)
    }

    override fun onInitSuccess() = onInitialized(true, "")

    override fun onInitFail(message: String?) = onInitialized(false, message.orEmpty())

    override fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? {
        // Only banner (1), interstitial (2) and rewarded (4) bid; any other type gets null.
        val prefix = when (adType) {
            1 -> "banner_"
            2 -> "inter_"
            4 -> "reward_"
            else -> return null
        }
        val data = info.json
        // The unit must parse as Int: "123" gives 123, while a missing, empty or non-numeric value
        // gives no bid.
        val unitId = data.optString(prefix + "Id").toIntOrNull() ?: return null
        // The placement may be empty when the settings have none.
        return BidRequest(adType, info, data.optString(prefix + "PlacementId"), unitId, size)
    }
}
