/*
 * Connects the Kidoz SDK to the CAS mediation framework. prepareSettings reads app ID and token
 * from the unit JSON, getVerifyError checks them, and initMain subscribes to the default EventBus
 * before starting the SDK with the current activity. Initialization results arrive either as
 * events handled by onHandleEvent or directly when the SDK is already initialised, and both paths
 * end in onInitSuccess or onInitError. Banners require at least 320x50, while interstitial and
 * rewarded units share one adapter class configured with different type constants.
 */
package com.cleversolutions.adapters

import android.app.Activity
import androidx.annotation.Keep
import com.cleversolutions.adapters.kidoz.KidozBannerAdapter
import com.cleversolutions.adapters.kidoz.KidozDebug
import com.cleversolutions.adapters.kidoz.KidozInterstitialAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.kidoz.sdk.api.KidozSDK
import com.kidoz.sdk.api.interfaces.a_2
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class KidozAdapter : MediationNetwork("Kidoz"), a_2 {

    private var appToken = ""

    override fun getRequiredVersion(): String = ""

    override fun getAdapterVersion(): String = "8.9.7.0"

    /**
     * Empty means valid. The app ID must parse as a Long: "12345" passes, "12a" fails; a
     * 49-character token fails the size check.
     */
    override fun getVerifyError(): String {
            return when {
                appID.isEmpty() -> "App Id is empty"
                appToken.isEmpty() || appToken.length > 48 -> "App Token must have 1-48 size"
                else -> {
                    try {
                        appID.toLong()
                        ""
                    } catch (e: NumberFormatException) {
                        "App Id must be an integer"
                    }
                }
            }
        }

    override fun getVersionAndVerify(): String = KidozSDK.getSDKVersion()

    override fun prepareSettings(info: AdUnitInfo) {
        // Both values are replaced whenever either is empty, from the "AppID" and "Token" keys; a
        // missing key yields "".
        if (appID.isEmpty() || appToken.isEmpty()) {
            val data = info.json
            appID = data.optString("AppID", "")
            appToken = data.optString("Token", "")
        }
    }

    override fun initMain() {
        // Kidoz is started with an Activity, not a plain Context.
        val context: Activity = getContextService().activity
        onDebugModeChanged(settings.debugMode)
        // Registration comes before KidozSDK.initialize so the result event reaches onHandleEvent;
        // EventBus rejects registering the same subscriber twice, so this must run once per
        // instance.
        EventBus.getDefault().register(this)
        if (KidozSDK.isInitialised()) onInitSuccess()
        else KidozSDK.initialize(context, appID, appToken)
    }

    /**
     * Applies the flag to KidozDebug.debugMode and Kidoz logging; initMain calls this before
     * initialization so it applies from the start.
     */
    override fun onDebugModeChanged(enabled: Boolean) {
        com.kidoz.sdk.api.general.utils.a_2.a(enabled)
        KidozDebug.debugMode = enabled
        KidozSDK.setLoggingEnabled(enabled)
    }

    override fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase {
        // Both dimensions must reach 320x50: a 300x250 medium rectangle fails on width and is
        // refused with NotImplementedError.
        if (size.height < 50 || size.width < 320) throw NotImplementedError()

        return KidozBannerAdapter()
    }

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase {
        return KidozInterstitialAdapter(com.kidoz.sdk.api.a_2.a_3.INTERSTITIAL)
    }

    override fun initRewarded(info: AdUnitInfo): MediationAdBase {
        return KidozInterstitialAdapter(com.kidoz.sdk.api.a_2.a_3.REWARDED_VIDEO)
    }

    @Subscribe
    @Keep
    fun onHandleEvent(event: com.kidoz.sdk.api.general.d) {
        // Codes other than 1, 2 and 3 produce no initialization report.
        when (event.c()) {
            1 -> onInitSuccess()
            2 -> onInitError("No server result")
            3 -> onInitError("Validation exception")
        }
    }

    /**
     * Also called directly from initMain when the SDK was initialised earlier.
     */
    override fun onInitSuccess() {
        onInitialized(true, "")
    }

    override fun onInitError(error: String) {
        onInitialized(false, error)
    }

}
