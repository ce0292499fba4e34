package com.cleversolutions.adapters

import com.cleversolutions.adapters.ironsource.IronSourceActivityLifecycle
import com.cleversolutions.adapters.ironsource.IronSourceDemandOnlyListener
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.ironsource.mediationsdk.IronSource
import kotlin.reflect.KClass

/**
 * IronSource, demand only. Each provider's settings name its instances: inter_Id and reward_Id. The app key is the
 * settings' ironsource_app_id. One listener takes the SDK's callbacks and hands each to the agent of its instance.
 */
class IronSourceAdapter : MediationNetwork("IronSource") {

    /**
     * One listener serves every instance; agents are created through it so callbacks can find
     * them.
     */
    private val listener = IronSourceDemandOnlyListener()

    override fun getRequiredVersion(): String = "7.2.1"

    override fun getVersionAndVerify(): String = IronSource.getSDKVersion()

    override fun getNetworkClass(): KClass<out Any> = IronSource::class

    override fun initMain() {
        // Both listeners are set before initISDemandOnly, so no callback from the start of init is
        // missed.
        IronSource.setISDemandOnlyInterstitialListener(listener)
        IronSource.setISDemandOnlyRewardedVideoListener(listener)
        getContextService().application.registerActivityLifecycleCallbacks(IronSourceActivityLifecycle())
        IronSource.initISDemandOnly(
            getContextService().context, appID, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO
        )
        // Success is reported at once; nothing here waits for the SDK.
        onInitialized(true, "")
    }

    /**
     * 2 and 4 are the same ad type codes Mintegral maps to inter_ and reward_.
     */
    override fun initInterstitial(info: AdUnitInfo): MediationAdBase =
        listener.createAgent(info.json.getString("inter_Id"), 2)

    override fun initRewarded(info: AdUnitInfo): MediationAdBase =
        listener.createAgent(info.json.getString("reward_Id"), 4)
}
