/*
 * Runs one SDK bid for a placement and unit, keeps the winning response, and builds the ad adapter
 * that loads the won token. onRequest() saves the app context, re-arms the win flag, sets the
 * floor and starts a BidManager with this object as listener. onSuccessed() and onFailed() both go
 * through postBidResult(), which checks price and token in a worker task and then calls setBid()
 * or onBidFailed(). createAgent() hands the shared requestParams and the bid id to an adapter, and
 * sendWin(), sendLoss() and reset() work through the stored BidResponsed.
 */
package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidResult
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import org.json.JSONObject

class BidRequest(
    type: Int, data: AdUnitInfo,
    placementId: String,
    unitId: Int, adSize: AdSize?
) : BidItem(type, data), BidListennning {

    /**
     * Built once in init; for type 1 it is a BannerBidRequestParams, which lets createAgent() cast
     * it back for the banner adapter.
     */
    private val requestParams: CommonBidRequestParams
    /**
     * Null until the first onRequest(); the worker task and the win and loss notices read it.
     */
    private var context: Context? = null
    private var bidResponsed: BidResponsed? = null
    private var winPending = false

    init {
        // Type 1 with no adSize makes the constructor throw an Error, which a catch of Exception
        // does not stop.
        requestParams = if (type == 1) {
            if (adSize == null) {
                throw Error("Banner have no Ad Size")
            }
            BannerBidRequestParams(placementId, unitId.toString(),
                adSize.width, adSize.height)
        } else {
            CommonBidRequestParams(placementId, unitId.toString())
        }
    }

    private fun postBidResult(bid: BidResponsed?, msg: String?) {
        CallScheduler.postWorker {
            // The context is read when the task runs, not when the SDK callback fired.
            val context = context
            if (bid == null) {
                onBidFailed(BidErrorMapper.mapError(msg))
                return@postWorker
            }
            // A price of "1.25" becomes 1.25; an empty or non-numeric price gives null, so a loss
            // notice is sent and the bid fails.
            val price = bid.price.toDoubleOrNull()
            if (price == null) {
                bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                onBidFailed(BidError(0, "Price is empty or not Double: ${bid.price}"))
                return@postWorker
            }
            val bidToken = bid.bidToken
            if (bidToken == null) {
                bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                onBidFailed(BidError(0, "AdMarkup is empty with price: $price"))
                return@postWorker
            }

            // bidResponsed is stored only after both checks pass; isAgentReady() and the win and loss
            // notices depend on it.
            bidResponsed = bid
            // The timeout is cancelled before setBid() reports the result.
            cancelTimeout()
            setBid(BidResult(price, adm = bidToken))
        }
    }

    override fun createAgent(): MediationAdBase {
        // This throws NullPointerException if bidId is null.
        val token = bidId!!
        // Types 2, 4 and 1 get the interstitial, rewarded and banner adapters; any other type
        // throws an Error.
        return when (adType) {
            2 -> InterstitialVideoBidAdapter(requestParams, token)
            4 -> RewardVideoBidAdapter(requestParams, token)
            1 -> BannerBidAdapter(requestParams as BannerBidRequestParams, token)
            else -> throw Error("Not supported type ${adType}")
        }
    }

    /**
     * The agent counts as ready only while a validated response is stored.
     */
    override fun isAgentReady(): Boolean = super.isAgentReady() && bidResponsed != null

    override fun onRequest(request: com.cleversolutions.ads.bidding.BidRequest) {
        context = request.context.applicationContext
        // This is re-armed on every onRequest() call, so each bid request allows one win notice.
        winPending = true
        // The same params object is reused, so the floor is reset to null when the floor is not positive
        // instead of keeping an earlier value.
        if (request.floor > 0.0) {
            // A floor of 0.5 is passed as 0.5; a floor of 0.0 or below becomes null.
            requestParams.setmFloorPrice(request.floor)
        } else {
            requestParams.setmFloorPrice(null)
        }
        // A new BidManager is made for each request, and its answer comes back through
        // onSuccessed() or onFailed().
        BidManager(requestParams).apply {
            setBidListener(this@BidRequest)
            bid()
        }
    }

    override fun reset() {
        super.reset()
        // With the response cleared, isAgentReady() is false and later win or loss notices do
        // nothing.
        bidResponsed = null
    }

    override fun sendLoss(lossReason: Int, winPrice: Double) {
        // This does nothing unless isExpired() is true.
        if (!isExpired()) return
        // lossReason 2 maps to bidTimeOut(); any other value maps to bidPriceNotHighest(). After
        // the notice, reset() clears the stored response.
        val reason = if (lossReason == 2) {
            BidLossCode.bidTimeOut()
        } else {
            BidLossCode.bidPriceNotHighest()
        }
        bidResponsed?.sendLossNotice(context, reason)
        reset()
    }

    override fun sendWin(price: Double, listener: BidListener) {
        // The win notice is sent only once per bid request
        if (winPending) {
            winPending = false
            // With a stored response, the notice is sent and the listener gets an empty JSON
            // object. With none, it gets the "Bid is null" error, and because winPending is
            // already false, a repeat call gets the warning.
            bidResponsed?.let {
                it.sendWinNotice(context)
                listener.onBidResponse(JSONObject())
                return
            }
            listener.onBidError(BidError(0, "Bid is null"))
        } else {
            listener.onBidResponse(JSONObject().put("warning", "Win notice already send"))
        }
    }

    /**
     * A null bid makes postBidResult() map msg through BidErrorMapper.
     */
    override fun onFailed(msg: String?) = postBidResult(null, msg)

    override fun onSuccessed(bid: BidResponsed?) {
        // A null bid here maps "Loaded empty bid", which matches no phrase, so the result is
        // BidError(0, "Loaded empty bid").
        postBidResult(bid, "Loaded empty bid")
    }
}
