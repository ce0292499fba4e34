package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * The answer to a bid request or a bid notice.
 */
interface BidListener {

    /**
     * For a bid notice the content depends on the bidder; sendWin's default passes an empty
     * object.
     */
    fun onBidResponse(response: JSONObject)

    fun onBidError(error: BidError)
}
