package com.cleversolutions.adapters.applovin

import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdWaterfallInfo
import com.applovin.mediation.MaxError
import com.applovin.sdk.AppLovinSdk
import com.cleversolutions.ads.bidding.d
import com.cleversolutions.ads.bidding.e
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k
import org.json.JSONObject
import java.util.Locale

/**
 * Bidding unit whose winner comes from the MAX response. It collects the bids declared for "max"
 * and matches one to the network that actually filled.
 */
class AppLovinBidding(
    index: Int,
    data: k,
    val unitId: String,
    private val adapter: AppLovinAdapter
) : e(index, data, false) {

    private var networkName: String = "AppLovin"
    /**
     * Filled by Z only for "max". One of these is attached to the loaded ad when its a() equals
     * the resolved network name.
     */
    private val bids = ArrayList<k>(8)

    override fun H(): Boolean {
        // Ready only when the base check passes and the current agent reports J() true. With no
        // agent it is not ready.
        return super.H() && x()?.J() == true
    }

    override fun B(): String = networkName

    /**
     * Throws if called before an agent has been set through G.
     */
    override fun E(): i = x()!!

    private fun reportWaterfall(agent: i, info: MaxAdWaterfallInfo?) {
        if (info == null) return
        for (network in info.networkResponses) {
            agent.O("${network.mediatedNetwork.name} ${network.error} with ${network.credentials}", true)
        }
    }

    /**
     * Only acts when I() holds. The agent is told it expired, then its x() runs with any throwable
     * swallowed so cleanup cannot stop the reset, and it is detached by R(null) before O().
     */
    override fun P(index: Int, penalty: Double) {
        if (I()) {
            x()?.also {
                it.N("Ad has Expired")
                try {
                    it.x()
                } catch (error: Throwable) {
                    // Ignored
                }
                R(null)
            }
            O()
        }
    }

    override fun v(request: com.cleversolutions.ads.bidding.a_2) {
        // Bid not declared yet, will be declared any from MAX Network
        setNetworkName("AppLovin")

        // Only banner (1), interstitial (2) and rewarded (4) are supported. Any other D() throws
        // NotImplementedError.
        val agent: i = when (D()) {
            1 -> AppLovinBannerAgent2(this)
            2 -> AppLovinInterstitialAgent2(this)
            4 -> AppLovinRewardedAgent2(this)
            else -> throw NotImplementedError()
        }

        G(agent)
        Y(agent)
        agent.l()
    }

    override fun Q(winPrice: Double, listener: d) {
        // The win notice is answered at once with an empty JSON object, whatever winPrice is.
        listener.d(JSONObject())
    }

    override fun Z(mediation: String, data: k): Boolean {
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
        networkName = name
    }

    /**
     * Sets the core SDK setting with key 'mra' to -1.
     */
    fun disableRetries() {
        val mraField = com.applovin.impl.sdk.c.a_2.M
        // Writes -1 only when the field's key reads "mra". Otherwise it logs through the agent and
        // changes nothing.
        if (mraField.a() == "mra") {
            getSdk().coreSdk.K().a(mraField, -1)
        } else {
            x()?.l0("Retries preference Retries field is not valid. Find new field with key 'mra'.")
        }
    }

    // region Error Report

    fun reportLoadError(agent: i, error: MaxError?) {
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

        agent.U(message, reason)
    }

    // endregion

    interface AppLovinBidAd {
        fun setBid(bid: k?)
        fun getMaxAd(): MaxAd?
    }

    override fun g(agent: i) {
        // Callbacks from an agent that is no longer the current one are ignored.
        if (x() != agent) return
        val bidAd = agent as? AppLovinBidAd
        val ad = bidAd?.getMaxAd()

        if (ad == null) {
            b(com.cleversolutions.ads.bidding.c(0, "Loaded but ad info is null", null))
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
            X(1)
            // Price is revenue scaled by 1000, e.g. a revenue of 0.0025 gives 2.5.
            price = revenue * 1000
        } else {
            agent.l0("Loaded with unknown price from ${B()}")

            X(2)

            // Facebook is detected by the resolved name, or by "facebook" or "audience" in the raw
            // name, ignoring case.
            val isFBAn = B() == "Facebook"
                    || adNetwork.contains("facebook", true)
                    || adNetwork.contains("audience", true)

            price = if (isFBAn) {
                e.a("Facebook", D())
            } else {
                // If price unknown send minimum
                if (C() > 0.0) C() else 0.001
            }
        }

        // bidAd cannot be null here, because a null bidAd gives a null ad, which returned above.
        // Null is attached when no collected bid matches.
        bidAd!!.setBid(bids.firstOrNull { it.a() == B() })

        T(com.cleversolutions.ads.bidding.b(price))
        V()
        super.g(agent)
    }

}
