package com.cleversolutions.adapters

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyInterstitial
import com.cleversolutions.adapters.adcolony.BannerAgent
import com.cleversolutions.adapters.adcolony.BidRequestAgent
import com.cleversolutions.adapters.adcolony.InterstitialAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import kotlin.reflect.KClass

/**
 * AdColony, by zones. Each provider's settings hold the app id (appId) and the zones: banner_Id, inter_Id and
 * reward_Id; the SDK is told the zones when it is configured. The zones it bids for, when it bids, are banner_rtb
 * (banner_rtbLEAD, banner_rtbMREC), inter_rtb and reward_rtb; its bid requests name the app's SSP id (sspId) and
 * publisher id (publisherId).
 */
class AdColonyAdapter : MediationNetwork("AdColony") {

    /**
     * Zones from every provider collect here in first-seen order, without duplicates, and all go
     * to configure.
     */
    private val zones = ArrayList<String>()
    private var sspId = ""
    private var publisherId = ""

    override fun getRequiredVersion(): String = "4.8.0"

    override fun getVersionAndVerify(): String = AdColony.getSDKVersion()

    override fun getNetworkClass(): KClass<out Any> = AdColonyInterstitial::class

    override fun prepareSettings(info: AdUnitInfo) {
        val data = info.json
        // The first non-empty value wins; later providers only fill a value that is still empty.
        if (appID.isEmpty()) appID = data.optString("appId")
        if (sspId.isEmpty()) sspId = data.optString("sspId")
        if (publisherId.isEmpty()) publisherId = data.optString("publisherId")
        for (key in arrayOf("banner_Id", "inter_Id", "reward_Id")) {
            val zone = data.optString(key)
            // Empty zones and zones already listed are skipped, so each zone is passed to
            // configure once.
            if (zone.isNotEmpty() && zone !in zones) zones.add(zone)
        }
    }

    override fun initMain() {
        // Only zones gathered by prepareSettings before this call reach configure.
        val configured = AdColony.configure(getContextService().application, appID, *zones.toTypedArray())
        // A false result from configure is reported as a failure with a fixed message.
        onInitialized(configured, if (configured) "" else "Configure failed")
    }

    fun getSspId(): String = sspId

    fun getAppPublisherId(): String = publisherId

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        InterstitialAgent(info.json.getString("inter_Id"), false, null)

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        InterstitialAgent(info.json.getString("reward_Id"), true, null)

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        BannerAgent(info.json.getString("banner_Id"), null)

    /**
     * getRemoteField picks the settings key; a missing key or an empty value gives null, so no bid
     * item is made.
     */
    override fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? =
        getRemoteField(adType, size, true, true)?.let { info.json.optString(it) }?.ifEmpty { null }
            ?.let { BidRequestAgent(adType, info, it, this, size) }
}
