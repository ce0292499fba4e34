/*
 * Connects Tapjoy to the mediation by placements. The SDK key is stored in appID, and connecting
 * the SDK starts initialization. The adapter is its own connect listener, so the two connect
 * callbacks finish initialization.
 */
package com.cleversolutions.adapters

import com.cleversolutions.adapters.tapjoy.PlacementAdapter
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.tapjoy.TJConnectListener
import com.tapjoy.TJPlacement
import com.tapjoy.Tapjoy
import java.util.Hashtable
import kotlin.reflect.KClass

/**
 * Tapjoy, by placements. Each provider's settings hold the SDK key (sdkKey) and the placements: inter_Id and
 * reward_Id.
 */
class TapjoyAdapter : MediationNetwork("Tapjoy"), TJConnectListener {

    override fun getRequiredVersion(): String = "12.10.0"

    override fun getVersionAndVerify(): String = Tapjoy.getVersion()

    override fun getNetworkClass(): KClass<out Any> = TJPlacement::class

    override fun prepareSettings(info: AdUnitInfo) {
        // appID holds Tapjoy's SDK key, taken from the first provider whose sdkKey is non-empty.
        if (appID.isEmpty()) appID = info.json.optString("sdkKey")
    }

    override fun initMain() {
        // Connects with an empty options table and this adapter as the listener.
        Tapjoy.connect(getContextService().context, appID, Hashtable<String, Any>(), this)
    }

    override fun onConnectSuccess() = onInitialized(true, "")

    /**
     * The failure callback gives no reason, so a fixed message is reported.
     */
    override fun onConnectFailure() = onInitialized(false, "Connect failed")

    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        PlacementAdapter(info.json.getString("inter_Id"))

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        PlacementAdapter(info.json.getString("reward_Id"))
}
