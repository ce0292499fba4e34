/*
 * Connects the Chartboost SDK to the CAS mediation framework: it validates and collects
 * credentials, starts the SDK with privacy consent applied, and creates interstitial, rewarded and
 * banner units. prepareSettings fills appID and appSignature from an ad unit's JSON, initMain
 * posts this Runnable, and run() performs the start, reporting any thrown error as a failed
 * initialization. Fullscreen units register with the ChartboostAgentDelegate created during start,
 * so they need run() to have executed first. Banner units receive this adapter, which also holds
 * activeBanners.
 */
package com.cleversolutions.adapters

import android.os.Build
import com.chartboost.sdk.CBImpressionActivity
import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.Libraries.CBLogging
import com.chartboost.sdk.Privacy.model.CCPA
import com.chartboost.sdk.Privacy.model.COPPA
import com.chartboost.sdk.Privacy.model.GDPR
import com.cleversolutions.adapters.chartboost.ChartboostBannerAd
import com.cleversolutions.adapters.chartboost.ChartboostAgentDelegate
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.basement.CallScheduler
import java.lang.ref.WeakReference
import kotlin.reflect.KClass

class ChartboostAdapter : MediationNetwork("Chartboost"), Runnable {

    /**
     * Banners are held through weak references, so an entry here does not keep a banner object
     * from being collected; values may also be null.
     */
    val activeBanners = mutableMapOf<String, WeakReference<BannerAdBase>?>()

    private var delegate: ChartboostAgentDelegate? = null

    /**
     * Read from the "signature" key by prepareSettings and passed to Chartboost.startWithAppId
     * together with appID.
     */
    var appSignature = ""

    /**
     * When set, ad units are not created
     */
    private var isStartBlocked = false

    // region Network interface

    override fun getRequiredVersion(): String = "8.4.3"

    override fun getAdapterVersion(): String = "8.4.3.1"

    override fun getNetworkClass(): KClass<out Any> = CBImpressionActivity::class

    /**
     * An empty string means the configuration passed; checks run in order, so a missing app ID is
     * reported before a missing signature.
     */
    override fun getVerifyError(): String = when {
            appID.isEmpty() -> "App Id is empty"
            appSignature.isEmpty() -> "App Signature is empty"
            Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP -> "Not supported below LOLLIPOP"
            else -> ""
        }

    override fun getVersionAndVerify(): String = Chartboost.getSDKVersion()

    override fun isEarlyInit(): Boolean = true

    override fun prepareSettings(info: AdUnitInfo) {
        // Credentials are read only while either one is missing, and then both are replaced: if
        // appID is "a1" but appSignature is empty, a unit whose JSON lacks "appId" resets appID to
        // "".
        if (appID.isEmpty() || appSignature.isEmpty()) {
            val data = info.json
            appID = data.optString("appId", "")
            appSignature = data.optString("signature", "")
        }
    }

    override fun initMain() {
        getContextService().context
        // The SDK start is deferred to run() through CallScheduler.postMain instead of running
        // inline.
        CallScheduler.postMain(this)
    }

    override fun run() {
        try {
            startChartboost()
        } catch (ex: Throwable) {
            // Any error, including a Throwable that is not an Exception, becomes a failed
            // initialization carrying its text.
            onInitialized(false, ex.toString())
        }
    }

    private fun startChartboost() {
        val context = getContextService().context
        // userConsent 1 maps to behavioral and 2 to non-behavioral GDPR consent, and any other
        // value adds no GDPR entry. The CCPA block follows the same pattern, with 1 as opt-out and
        // 2 as opt-in of sale.
        when (settings.userConsent) {
            1 -> Chartboost.addDataUseConsent(context, GDPR(GDPR.GDPR_CONSENT.BEHAVIORAL))
            2 -> Chartboost.addDataUseConsent(context, GDPR(GDPR.GDPR_CONSENT.NON_BEHAVIORAL))
        }
        when (settings.ccpaStatus) {
            1 -> Chartboost.addDataUseConsent(context, CCPA(CCPA.CCPA_CONSENT.OPT_OUT_SALE))
            2 -> Chartboost.addDataUseConsent(context, CCPA(CCPA.CCPA_CONSENT.OPT_IN_SALE))
        }
        val coppaState = settings.taggedAudience
        // 0 adds no COPPA entry; 1 adds COPPA(true) and any other nonzero value COPPA(false).
        if (coppaState != 0) {
            Chartboost.addDataUseConsent(context, COPPA(coppaState == 1))
        }

        // The delegate is created and set before the start call so SDK callbacks can reach it;
        // fullscreen units register with it later.
        delegate = ChartboostAgentDelegate(this)
        Chartboost.setDelegate(delegate)
        if (Chartboost.isSdkStarted()) {
            // Success is reported here only when the SDK was already running; on a fresh start
            // this method returns without calling onInitialized.
            onInitialized(true, "")
        } else {
            Chartboost.startWithAppId(context, appID, appSignature)
            Chartboost.setMediation(Chartboost.CBMediation.CBMediationOther, CAS.getVersion(), getAdapterVersion())
            Chartboost.setLoggingLevel(if (settings.debugMode) CBLogging.Level.ALL else CBLogging.Level.NONE)
        }
    }
    // endregion

    // region Creative Units logic controllers

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase {
        if (isStartBlocked) throw NotImplementedError()
        val data = info.json
        val id = data.getString("inter_Id")
        // 2 is the interstitial ad type
        val unit = ChartboostAgentDelegate.ChartboostAd(id, 2)
        // If run() has not executed yet, delegate is null and the unit is returned unregistered.
        delegate?.registerAgent(unit)
        return unit
    }

    override fun initRewarded(info: AdUnitInfo): MediationAdBase {
        if (isStartBlocked) throw NotImplementedError()
        val data = info.json
        val id = data.getString("reward_Id")
        // 4 is the rewarded ad type
        val unit = ChartboostAgentDelegate.ChartboostAd(id, 4)
        delegate?.registerAgent(unit)
        return unit
    }

    override fun initBanner(info: AdUnitInfo): BannerAdBase {
        if (isStartBlocked) throw NotImplementedError()
        val data = info.json
        val id = data.getString("banner_Id")
        // Banners get the adapter itself instead of registering with the delegate.
        return ChartboostBannerAd(id, this)
    }
    // endregion

}
