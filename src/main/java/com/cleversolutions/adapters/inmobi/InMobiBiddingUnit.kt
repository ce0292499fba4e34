/*
 * Runs InMobi bidding for one placement. onRequest builds a banner agent for ad type 1 or an
 * interstitial agent otherwise, then asks it on the main thread to preload. The agent's fetch
 * callbacks return through onLoadSuccess or onLoadFailure, which move the result to the worker
 * thread where the bid is set or failed. createAgent returns that same agent, so it relies on
 * onRequest having run first.
 */
package com.cleversolutions.adapters.inmobi

import android.content.Context
import androidx.annotation.MainThread
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.bidding.BidResult
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import org.json.JSONObject

internal class InMobiBiddingUnit(
        adType: Int,
        data: AdUnitInfo,
        private val placementId: Long
) : BidItem(adType, data) {

    /**
     * Replaced by the adSourceName of a successful fetch, so the reported network can differ from
     * InMobi.
     */
    private var bidNetworkName = "InMobi"

    override fun getNetworkName(): String = bidNetworkName

    override fun createAgent(): MediationAdBase = agent!!

    override fun sendLoss(reason: Int, price: Double) {
        // A lost bid clears state only once it has expired; then the agent is dropped and the unit
        // reset, so the next request builds a new agent.
        if (isExpired()) {
            agent?.logInfo("Ad has Expired")
            agent = null
            reset()
        }
    }

    override fun sendWin(price: Double, listener: BidListener) {
        // Winning needs no server call here; the listener gets an empty JSON response at once.
        listener.onBidResponse(JSONObject())
    }

    fun setNetworkName(networkName: String) {
        this.bidNetworkName = networkName
    }

    fun onLoadSuccess(agent: MediationAdBase, adMetaInfo: AdMetaInfo) {
        // Callbacks from an agent replaced by a later request are ignored.
        if (this.agent != agent) return
        postResult(adMetaInfo, InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR))
    }

    fun onLoadFailure(agent: MediationAdBase, status: InMobiAdRequestStatus) {
        if (this.agent != agent) return
        postResult(null, status)
    }

    /**
     * Results are handed over through the worker thread so bid state changes in one place whichever thread
     * fired the callback.
     */
    private fun postResult(
            adMetaInfo: AdMetaInfo?,
            status: InMobiAdRequestStatus
    ) = CallScheduler.postWorker {
        if (adMetaInfo != null) {
            // Falls back to InMobi when the bid info has no adSourceName.
            setNetworkName(
                    adMetaInfo.getBidInfo().optString("adSourceName", "InMobi")
            )
            setBid(BidResult(adMetaInfo.getBid()))
            // The timeout is cancelled only after the bid is set, and activate follows.
            cancelTimeout()
            activate()
        } else {
            onBidFailed(InMobiHelper.toBidError(status))
        }
    }

    override fun onRequest(request: BidRequest) {
        when (adType) {
            1 -> agent = (
                    InMobiBannerAgent(placementId, this)
            )
            else -> agent = (
                    InMobiInterstitialAgent(placementId, this)
            )
        }

        val context = request.context
        CallScheduler.postMain {
            try {
                (agent as BiddingAgent)
                        .preload(context, this@InMobiBiddingUnit)
            } catch (t: Throwable) {
                // A throw from preload becomes a bid failure with code 0 and the exception text,
                // posted to the worker like other results.
                CallScheduler.postWorker {
                    onBidFailed(BidError(0, t.toString(), null))
                }
            }
        }
    }

    internal interface BiddingAgent {
        @MainThread
        fun preload(context: Context, bidding: InMobiBiddingUnit)
    }
}
