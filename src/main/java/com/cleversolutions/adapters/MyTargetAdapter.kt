package com.cleversolutions.adapters

import com.cleversolutions.adapters.mytarget.MyTargetBannerAd
import com.cleversolutions.adapters.mytarget.MyTargetBidder
import com.cleversolutions.adapters.mytarget.MyTargetInterstitialAd
import com.cleversolutions.adapters.mytarget.MyTargetRewardedAd
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.my.target.ads.MyTargetView
import com.my.target.common.MyTargetManager
import kotlin.reflect.KClass

/**
 * myTarget. Each provider's settings name its slots: banner_Id, inter_Id and reward_Id; the slots it bids for, when it
 * bids: banner_rtb (banner_rtbLEAD, banner_rtbMREC), inter_rtb and reward_rtb; and, for the bid requests, the app
 * (appId) and the SSP (sspId).
 */
class MyTargetAdapter : MediationNetwork("myTarget") {

    private var sspId = ""

    override fun getRequiredVersion(): String = "5.15.0"

    /**
     * The version is read from a named constant, not from an SDK call.
     */
    override fun getVersionAndVerify(): String = getConstValue("com.my.target.common.MyTargetVersion", "VERSION")

    override fun getNetworkClass(): KClass<out Any> = MyTargetView::class

    /**
     * The SSP that the bid requests name.
     */
    fun getSspId(): String = sspId

    override fun prepareSettings(info: AdUnitInfo) {
        val data = info.json
        // First non-empty values win for appId and sspId; later providers only fill empty ones.
        if (appID.isEmpty()) appID = data.optString("appId")
        if (sspId.isEmpty()) sspId = data.optString("sspId")
    }

    override fun initMain() {
        MyTargetManager.initSdk(getContextService().context)
        // Success is reported right after initSdk returns; no callback is awaited.
        onInitialized(true, "")
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        MyTargetInterstitialAd(info.json.getInt("inter_Id"), null)

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        MyTargetRewardedAd(info.json.getInt("reward_Id"), null)

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase =
        MyTargetBannerAd(info.json.getInt("banner_Id"), null)

    /**
     * A non-numeric value makes toInt throw; the adapter itself is passed so the bidder can read
     * getSspId.
     */
    override fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? =
        getRemoteField(adType, size, true, true)?.let { info.json.optString(it) }?.ifEmpty { null }
            ?.let { MyTargetBidder(adType, info, it.toInt(), size, this) }
}
