package com.cleversolutions.ads.bidding

/**
 * The price a unit bids, and the markup or token its content loads from, when the bid comes with one.
 */
class BidResult(val price: Double, val adm: String? = null)
