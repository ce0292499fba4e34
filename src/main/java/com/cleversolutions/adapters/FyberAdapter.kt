/*
 * Connects the Fyber Marketplace SDK (InneractiveAdManager) to the CAS mediation framework and
 * creates its ad units. initMain either reports success at once when the SDK was already
 * initialized, or sets mediation name, mute and log level and starts initialization with this
 * class as the listener. The listener callback maps failure statuses to errors and otherwise
 * applies GDPR, CCPA, user ID, age and gender before reporting success. Ad units are built from
 * spot IDs looked up in the unit JSON. The class is open and takes the network name as a
 * parameter.
 */
package com.cleversolutions.adapters

import android.util.Log
import com.cleversolutions.adapters.fyber.FyberBannerAdapter
import com.cleversolutions.adapters.fyber.FyberRewardedAdapter
import com.cleversolutions.adapters.fyber.FyberAdapterBase
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import com.fyber.inneractive.sdk.external.InneractiveUserConfig
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener
import com.fyber.inneractive.sdk.external.OnFyberMarketplaceInitializedListener.FyberInitStatus

open class FyberAdapter(net: String = "Fyber") : FyberAdapterBase(net), OnFyberMarketplaceInitializedListener {

    /**
     * Tries prefix + "Id" + suffix first and falls back to prefix + "SpotId" + suffix, e.g.
     * "banner_IdMREC" then "banner_SpotIdMREC"; only the fallback uses getString, so a missing
     * second key is not turned into "".
     */
    private fun resolveSpotId(prefix: String, info: AdUnitInfo, mrec: String): String {
        val data = info.json
        var spotId = data.optString(prefix + "Id" + mrec)
        if (spotId.isEmpty()) spotId = data.getString(prefix + "SpotId" + mrec)
        return spotId
    }

    override fun initMain() {
        // On this path applyPrivacySettings is not called, because it runs only from the
        // initialization callback.
        if (InneractiveAdManager.wasInitialized()) onInitialized(true, "")
        else {
            InneractiveAdManager.setMediationName("CAS")
            InneractiveAdManager.setMediationVersion(CAS.getVersion())
            // Mute and log level are set before initialize so they apply from the start.
            onMuteAdSoundsChanged(settings.mutedAdSounds)
            onDebugModeChanged(settings.debugMode)
            InneractiveAdManager.initialize(getContextService().context, appID, this)
        }
    }

    override fun onFyberMarketplaceInitialized(status: FyberInitStatus?) {
        when (status) {
            FyberInitStatus.INVALID_APP_ID -> onInitialized(false, "Invalid App ID")
            FyberInitStatus.FAILED -> onInitialized(false, "Failed init")
            FyberInitStatus.FAILED_NO_KITS_DETECTED -> onInitialized(false, "Invalid dependencies")
            else -> {
                applyPrivacySettings()
                onInitialized(true, "")
            }
        }
    }

    private fun applyPrivacySettings() {
        var gdprConsent = settings.userConsent
        // An "F_gdpr" metadata value overrides the settings: "1" gives consent (1) and any other
        // value no consent (2); when neither applies, stored consent data is cleared.
        getMetaData("F_gdpr")?.let { gdprConsent = if (it == "1") 1 else 2 }
        when (gdprConsent) {
            1 -> InneractiveAdManager.setGdprConsent(true)
            2 -> InneractiveAdManager.setGdprConsent(false)
            else -> InneractiveAdManager.clearGdprConsentData()
        }
        var ccpaConsent = settings.ccpaStatus
        // An "F_ccpa" metadata value overrides settings.ccpaStatus: "0" gives 2 and any other
        // value gives 1, which then selects the US Privacy string below.
        getMetaData("F_ccpa")?.let { ccpaConsent = if (it == "0") 2 else 1 }
        InneractiveAdManager.setUSPrivacyString(when (ccpaConsent) {
            1 -> "1YY-"
            2 -> "1YN-"
            else -> "1---"
        })
        // An empty user ID is not passed to the SDK.
        if (userID.isNotEmpty()) InneractiveAdManager.setUserId(userID)
        with(CAS.defaults) {
            val config = InneractiveUserConfig()
            // Age is applied only if Fyber's own check accepts it; gender 0 leaves gender unset, 1
            // is male and any other nonzero value female.
            if (InneractiveUserConfig.ageIsValid(age)) config.setAge(age)
            if (gender != 0) config.setGender(when (gender) {
                1 -> InneractiveUserConfig.Gender.MALE
                else -> InneractiveUserConfig.Gender.FEMALE
            })
            InneractiveAdManager.setUserParams(config)
        }
    }

    override fun onDebugModeChanged(enabled: Boolean) {
        InneractiveAdManager.setLogLevel(if (enabled) Log.DEBUG else Log.ERROR)
    }

    override fun onMuteAdSoundsChanged(muted: Boolean) {
        InneractiveAdManager.setMuteVideo(muted)
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase {
        // Interstitials use the same FyberRewardedAdapter class as rewarded ads, differing only in
        // the spot ID keys.
        return FyberRewardedAdapter(resolveSpotId("inter_", info, ""), null)
    }

    override fun initRewarded(info: AdUnitInfo): MediationAdBase {
        return FyberRewardedAdapter(resolveSpotId("reward_", info, ""), null)
    }

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase {
        // Only MEDIUM_RECTANGLE switches to the MREC keys; all other sizes share the plain banner
        // keys.
        val mrec = if (size == AdSize.MEDIUM_RECTANGLE) "MREC" else ""
        return FyberBannerAdapter(resolveSpotId("banner_", info, mrec), null)
    }

}
