package com.cleversolutions.adapters.mintegral

import android.content.Context
import com.cleversolutions.ads.bidding.c
import com.cleversolutions.ads.bidding.e
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.mbbid.out.BidListennning
import com.mbridge.msdk.mbbid.out.BidLossCode
import com.mbridge.msdk.mbbid.out.BidManager
import com.mbridge.msdk.mbbid.out.BidResponsed
import com.mbridge.msdk.mbbid.out.CommonBidRequestParams
import org.json.JSONObject

class BidRequest(
    type: Int, data: k,
    placementId: String,
    unitId: Int, adSize: com.cleversolutions.ads.d?
) : e(type, data, false), BidListennning {

    private val requestParams: CommonBidRequestParams
    private var context: Context? = null
    private var bidResponse: BidResponsed? = null
    private var winPending = false

    init {
        // Type 1 needs banner params and an ad size; every other type uses the common params.
        requestParams = if (type == 1) {
            if (adSize == null) {
                // This throws Error rather than Exception when a banner has no size.
                throw Error("Banner have no Ad Size")
            }
            BannerBidRequestParams(placementId, unitId.toString(),
                adSize.b(), adSize.a())
        } else {
            CommonBidRequestParams(placementId, unitId.toString())
        }
    }

    private fun postBidResult(bid: BidResponsed?, msg: String?) {
        com.cleversolutions.basement.c.a.f {
            val context = context
            if (bid == null) {
                b(BidErrorMapper.mapError(msg))
                return@f
            }
            // The price arrives as a string: "1.25" gives 1.25, while "" or "abc" gives null, so
            // the bid is rejected.
            val price = bid.price.toDoubleOrNull()
            if (price == null) {
                bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                b(c(0, "Price is empty or not Double: ${bid.price}"))
                return@f
            }
            val bidToken = bid.bidToken
            // A bid without a token is also reported lost before the failure, so the SDK is told
            // it was discarded.
            if (bidToken == null) {
                bid.sendLossNotice(context, BidLossCode.bidPriceNotHighest())
                b(c(0, "AdMarkup is empty with price: $price"))
                return@f
            }

            T(com.cleversolutions.ads.bidding.b(null, "",
                bid.bidId, bid.cur, price, bidToken))
            // bidResponse is stored only after both checks pass; H() and the win and loss notices
            // depend on it.
            bidResponse = bid
            V()
            q()
        }
    }

    override fun E(): i {
        // This throws NullPointerException if w() returns null.
        val token = w()!!
        return when (D()) {
            2 -> InterstitialVideoBidAdapter(requestParams, token)
            4 -> RewardVideoBidAdapter(requestParams, token)
            // The cast holds only when requestParams was built as BannerBidRequestParams, which
            // init does for type 1.
            1 -> BannerBidAdapter(requestParams as BannerBidRequestParams, token)
            else -> throw Error("Not supported type ${D()}")
        }
    }

    override fun H(): Boolean = super.H() && bidResponse != null

    override fun v(request: com.cleversolutions.ads.bidding.a_2) {
        // The application context is kept, not the request's own context.
        context = request.context.applicationContext
        // This is re-armed on every v() call, so each bid request allows one win notice.
        winPending = true
        // The same params object is reused, so the floor is reset to null when i() is not positive
        // instead of keeping an earlier value.
        if (request.i() > 0.0) {
            requestParams.setmFloorPrice(request.h())
        } else {
            requestParams.setmFloorPrice(null)
        }
        BidManager(requestParams).apply {
            setBidListener(this@BidRequest)
            bid()
        }
    }

    override fun O() {
        super.O()
        bidResponse = null
    }

    override fun P(lossReason: Int, winPrice: Double) {
        // This does nothing unless I() is true.
        if (!I()) return
        // Loss reason 2 maps to timeout; any other value maps to price not highest.
        val reason = if (lossReason == 2) {
            BidLossCode.bidTimeOut()
        } else {
            BidLossCode.bidPriceNotHighest()
        }
        bidResponse?.sendLossNotice(context, reason)
        O()
    }

    override fun Q(price: Double, listener: com.cleversolutions.ads.bidding.d) {
        // The win notice is sent only once per bid request
        if (winPending) {
            winPending = false
            bidResponse?.let {
                it.sendWinNotice(context)
                listener.d(JSONObject())
                return
            }
            // winPending is already false, so a repeat call gets the warning instead of this
            // failure.
            listener.b(c("Bid is null"))
        } else {
            listener.d(JSONObject().put("warning", "Win notice already send"))
        }
    }

    override fun onFailed(msg: String?) = postBidResult(null, msg)

    override fun onSuccessed(bid: BidResponsed?) {
        // A null bid maps through BidErrorMapper to code 0 with the message "Loaded empty bid",
        // because no branch matches it.
        postBidResult(bid, "Loaded empty bid")
    }
}
