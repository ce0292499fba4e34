package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResult
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import org.json.JSONObject
import java.util.Locale

/**
 * Bidding unit whose winner comes from the MAX response. It collects the bids declared for "max"
 * and matches one to the network that actually filled.
 */
class AppLovinBidding(
    adType: Int,
    data: AdUnitInfo,
    val unitId: String,
    private val adapter: AppLovinAdapter
) : BidItem(adType, data) {

    private var bidNetworkName: String = "AppLovin"
    /**
     * Filled by addCrossMediationBid only for "max". One of these is attached to the loaded ad when its name equals
     * the resolved network name.
     */
    private val bids = ArrayList<AdUnitInfo>(8)

    override fun isAgentReady(): Boolean {
        // Ready only when the base check passes and the current agent reports isReady() true. With no
        // agent it is not ready.
        return super.isAgentReady() && agent?.isReady() == true
    }

    override fun getNetworkName(): String = bidNetworkName

    /**
     * Throws if called before an agent has been set through onRequest.
     */
    override fun createAgent(): MediationAdBase = agent!!

    private fun reportWaterfall(agent: MediationAdBase, info: MaxAdWaterfallInfo?) {
        if (info == null) return
        for (network in info.networkResponses) {
            agent.logToManager("${network.mediatedNetwork.name} ${network.error} with ${network.credentials}", true)
        }
    }

    /**
     * Only acts when isExpired() holds. The agent is told it expired, then its dispose() runs with any throwable
     * swallowed so cleanup cannot stop the reset, and it is detached by agent = null before reset().
     */
    override fun sendLoss(reason: Int, price: Double) {
        if (isExpired()) {
            agent?.also {
                it.logInfo("Ad has Expired")
                try {
                    it.dispose()
                } catch (error: Throwable) {
                    // Ignored
                }
                agent = null
            }
            reset()
        }
    }

    override fun onRequest(request: BidRequest) {
        // Bid not declared yet, will be declared any from MAX Network
        setNetworkName("AppLovin")

        // Only banner (1), interstitial (2) and rewarded (4) are supported. Any other adType throws
        // NotImplementedError.
        val agent: MediationAdBase = when (adType) {
            1 -> MaxBannerAgent(this)
            2 -> MaxInterstitialAgent(this)
            4 -> MaxRewardedAgent(this)
            else -> throw NotImplementedError()
        }

        this.agent = agent
        bindAgent(agent)
        agent.load()
    }

    override fun sendWin(winPrice: Double, listener: BidListener) {
        // The win notice is answered at once with an empty JSON object, whatever winPrice is.
        listener.onBidResponse(JSONObject())
    }

    fun addCrossMediationBid(mediation: String, data: AdUnitInfo): Boolean {
        if (mediation == "max") {
            bids.add(data)
            return true
        }
        return false
    }

    fun getSdk(): AppLovinSdk {
        return adapter.sdk
    }

    fun setNetworkName(name: String) {
        bidNetworkName = name
    }

    /**
     * Sets the core SDK setting with key 'mra' to -1.
     */
    fun disableRetries() {
        val mraField = com.applovin.impl.sdk.c.a.M
        // Writes -1 only when the field's key reads "mra". Otherwise it logs through the agent and
        // changes nothing.
        if (mraField.a() == "mra") {
            getSdk().coreSdk.K().a(mraField, -1)
        } else {
            agent?.logError("Retries preference Retries field is not valid. Find new field with key 'mra'.")
        }
    }

    // region Error Report

    fun reportLoadError(agent: MediationAdBase, error: MaxError?) {
        val message: String
        val reason: Int

        if (error != null) {
            reportWaterfall(agent, error.waterfall)

            // -1000 and -1001 map to reason 2, and 204 to reason 3. A null error is also treated
            // as no fill.
            when (error.code) {
                -1000,
                -1001 -> {
                    // Connection problem
                    message = error.message
                    reason = 2
                }
                204 -> {
                    message = "No Fill"
                    reason = 3
                }
                else -> {
                    message = error.message
                    reason = 0
                }
            }
        } else {
            message = "No Fill"
            reason = 3
        }

        agent.postLoadFailure(message, reason)
    }

    // endregion

    interface AppLovinBidAd {
        fun setBid(bid: AdUnitInfo?)
        val maxAd: MaxAd?
    }

    override fun onLoaded(agent: MediationAdBase) {
        // Callbacks from an agent that is no longer the current one are ignored.
        if (this.agent != agent) return
        val bidAd = agent as? AppLovinBidAd
        val ad = bidAd?.maxAd

        if (ad == null) {
            onBidFailed(BidError(0, "Loaded but ad info is null", null))
            return
        }

        reportWaterfall(agent, ad.waterfall)

        // Use the same network name that network declare
        val adNetwork = ad.networkName.lowercase(Locale.ENGLISH)

        // Matching is on the lowercased name, e.g. "InMobi" becomes "inmobi", which maps back to
        // "InMobi". Unlisted networks fall back to "AppLovin".
        val networkName: String = when (adNetwork) {
            "adcolony" -> "AdColony"
            "tapjoy" -> "Tapjoy"
            "vungle" -> "Vungle"
            "facebook" -> "Facebook"
            "inmobi" -> "InMobi"
            "pangle" -> "Pangle"
            "mintegral" -> "Mintegral"
            "mytarget" -> "myTarget"
            else -> "AppLovin"
        }
        setNetworkName(networkName)

        val price: Double
        val revenue = ad.revenue

        if (revenue > 0) {
            setStatus(1)
            // Price is revenue scaled by 1000, e.g. a revenue of 0.0025 gives 2.5.
            price = revenue * 1000
        } else {
            agent.logError("Loaded with unknown price from ${getNetworkName()}")

            setStatus(2)

            // Facebook is detected by the resolved name, or by "facebook" or "audience" in the raw
            // name, ignoring case.
            val isFBAn = getNetworkName() == "Facebook"
                    || adNetwork.contains("facebook", true)
                    || adNetwork.contains("audience", true)

            price = if (isFBAn) {
                defaultPrice("Facebook", adType)
            } else {
                // If price unknown send minimum
                if (floor > 0.0) floor else 0.001
            }
        }

        // bidAd cannot be null here, because a null bidAd gives a null ad, which returned above.
        // Null is attached when no collected bid matches.
        bidAd!!.setBid(bids.firstOrNull { it.name == getNetworkName() })

        setBid(BidResult(price))
        cancelTimeout()
        super.onLoaded(agent)
    }

}
