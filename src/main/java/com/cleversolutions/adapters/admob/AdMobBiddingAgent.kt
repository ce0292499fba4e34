package com.cleversolutions.adapters.admob

import android.util.Log
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResult
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.google.android.gms.ads.AdRequest
import org.json.JSONObject

class AdMobBiddingAgent(
    instanceId: Int,
    data: AdUnitInfo,
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder
) : BidItem(instanceId, data, false) {

    private var minPrice = 0.0
    private var currentPrice = -1.0
    private var previousPrice = 0.0

    init {
        AdMobBridge.registerAgent(this)
    }

    override fun requireAgent(): MediationAdBase = getAgent()!!

    override fun isAgentReady(): Boolean {
        return super.isAgentReady() && getAgent()?.isReady() == true
    }

    override fun resetState() {
        currentPrice = -1.0
        previousPrice = 0.0
        super.resetState()
    }

    override fun onPriceExpired(instanceId: Int, price: Double) {
        if (isExpired()) {
            getAgent()?.let {
                it.logInfo("Ad has Expired")
                runCatching { it.dispose() }
                clearAgent(null)
            }
            resetState()
        }
    }

    override fun onResult(price: Double, result: BidListener) {
        result.onResult(JSONObject())
    }

    fun applyPriceResponse(responseCPM: String?): Boolean {
        val agent = getAgent()
        if (agent == null) {
            Log.e("CAS", "Admob Bridge $adUnitId Request processing but Agent are Null")
            return false
        }

        var price = -1.0
        var nextPriceHope = -1.0
        // Check is JSON object
        if (responseCPM?.run { startsWith('{') || startsWith("\ufeff{") } == true) {
            try {
                val params = JSONObject(responseCPM)
                price = params.optDouble("cpm", -1.0)
                nextPriceHope = params.optDouble("next", -1.0)
            } catch (t: Throwable) {
                agent.logError("Parameter parse failed: $t")
            }
        }

        if (price < 0.0) {
            if (currentPrice < 0.0) {
                agent.logInfo("No price, proceed to the next step.")
                return false
            }
            // Shift both prices down by twice the gap between them
            val step = (currentPrice - previousPrice) * 2.0
            currentPrice -= step
            previousPrice -= step
        } else {
            if (currentPrice < 0.0) {
                if (!(nextPriceHope > 0.0)) {
                    agent.logInfo("The first price is set incorrectly.")
                    previousPrice = price
                } else {
                    previousPrice = nextPriceHope + (price - nextPriceHope) * 0.5
                }
            } else {
                if (!(price < currentPrice)) {
                    agent.logError("Error in pricing configuration after: $currentPrice")
                    return false
                }
                previousPrice = if (!(nextPriceHope > 0.0)) {
                    (currentPrice - price).let {
                        if (it < price)
                            price - it * 0.5
                        else
                            price * 0.5
                    }
                } else {
                    nextPriceHope + (price - nextPriceHope) * 0.5
                }
            }
            currentPrice = price
        }

        if (price < minPrice) {
            agent.logToManager("Price is too low. Stop request", true)
            return true
        }
        return false
    }

    override fun onRequest(request: BidRequest) {
        minPrice = request.minPrice
        currentPrice = -1.0
        previousPrice = 0.0

        val agent = when (instanceId) {
            1 -> AdMobBannerAgent(adUnitId, requestBuilder, true)
            2 -> AdMobInterstitialAgent(adUnitId, requestBuilder)
            4 -> AdMobRewardedAgent(adUnitId, requestBuilder)
            else -> TODO()
        }
        setAgent(agent)
        bindAgent(agent)
        agent.load()
    }

    override fun onAgentLoaded(agent: MediationAdBase) {
        if (agent != getAgent()) return
        cancelTimeout()
        var status = 0
        if (currentPrice < 0.0) {
            agent.logError("Loaded with unknown price")
            previousPrice = 500.0
            status = 2
        }
        setStatus(status)
        setBid(BidResult(previousPrice))
        super.onAgentLoaded(agent)
    }
}
