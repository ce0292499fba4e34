package com.cleversolutions.ads.bidding

import org.json.JSONObject

/**
 * A failed bid: the HTTP status or 0, a message, and the body the server sent, if any.
 */
class BidError(val code: Int, val message: String, val content: JSONObject? = null)
