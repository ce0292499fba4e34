package com.cleversolutions.adapters

import com.cleversolutions.adapters.applovin.AppLovinAdapter
import com.cleversolutions.adapters.applovin.MaxBannerAgent
import com.cleversolutions.adapters.applovin.AppLovinBidding
import com.cleversolutions.adapters.applovin.MaxInterstitialAgent
import com.cleversolutions.adapters.applovin.MaxRewardedAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase

/**
 * AppLovin MAX. Each provider's settings name its MAX ad units: banner_Id, inter_Id and reward_Id, and the ones it bids
 * with, when it bids: banner_rtb (banner_rtbLEAD, banner_rtbMREC), inter_rtb and reward_rtb; the SDK is told the first
 * ones when it initializes. The SDK key is the settings' applovin_app_id.
 */
class MAXAdapter : AppLovinAdapter("MAX") {

    /**
     * Only ad unit ids are gathered here, empties and duplicates skipped; nothing else is read
     * from these settings.
     */
    override fun prepareSettings(info: AdUnitInfo) {
        val data = info.json
        for (key in arrayOf("banner_Id", "inter_Id", "reward_Id")) {
            val unitId = data.optString(key)
            if (unitId.isNotEmpty() && unitId !in initializationAdUnitIds) initializationAdUnitIds.add(unitId)
        }
    }

    /**
     * The type codes 1, 2 and 4 mark banner, interstitial and rewarded; every unit is wrapped in
     * AppLovinBidding even when it does not bid.
     */
    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        MaxInterstitialAgent(AppLovinBidding(2, info, info.json.getString("inter_Id"), this))

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        MaxRewardedAgent(AppLovinBidding(4, info, info.json.getString("reward_Id"), this))

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        MaxBannerAgent(AppLovinBidding(1, info, info.json.getString("banner_Id"), this))

    /**
     * A missing key or an empty value gives no bid item.
     */
    override fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? =
        getRemoteField(adType, size, true, true)?.let { info.json.optString(it) }?.ifEmpty { null }
            ?.let { AppLovinBidding(adType, info, it, this) }
}
