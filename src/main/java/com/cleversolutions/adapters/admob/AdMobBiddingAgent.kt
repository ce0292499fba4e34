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
    adType: Int,
    data: AdUnitInfo,
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder
) : BidItem(adType, data) {

    private var minPrice = 0.0
    private var currentPrice = -1.0
    private var previousPrice = 0.0

    init {
        AdMobBridge.registerAgent(this)
    }

    override fun createAgent(): MediationAdBase = agent!!

    override fun isAgentReady(): Boolean {
        return super.isAgentReady() && agent?.isReady() == true
    }

    override fun reset() {
        currentPrice = -1.0
        previousPrice = 0.0
        super.reset()
    }

    override fun sendLoss(reason: Int, price: Double) {
        if (isExpired()) {
            agent?.let {
                it.logInfo("Ad has Expired")
                runCatching { it.dispose() }
                agent = null
            }
            reset()
        }
    }

    override fun sendWin(price: Double, listener: BidListener) {
        listener.onBidResponse(JSONObject())
    }

    fun applyPriceResponse(responseCPM: String?): Boolean {
        val agent = agent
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

        if (currentPrice < minPrice) {
            agent.logToManager("Price is too low. Stop request", true)
            return true
        }
        return false
    }

    override fun onRequest(request: BidRequest) {
        minPrice = request.floor
        currentPrice = -1.0
        previousPrice = 0.0

        val agent = when (adType) {
            1 -> AdMobBannerAgent(adUnitId, requestBuilder, true)
            2 -> AdMobInterstitialAgent(adUnitId, requestBuilder)
            4 -> AdMobRewardedAgent(adUnitId, requestBuilder)
            else -> TODO()
        }
        this.agent = agent
        bindAgent(agent)
        agent.load()
    }

    override fun onLoaded(agent: MediationAdBase) {
        if (agent != this.agent) return
        cancelTimeout()
        var status = 0
        if (currentPrice < 0.0) {
            agent.logError("Loaded with unknown price")
            previousPrice = 500.0
            status = 2
        }
        setStatus(status)
        setBid(BidResult(previousPrice))
        super.onLoaded(agent)
    }
}
