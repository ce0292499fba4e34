package com.cleversolutions.ads.bidding

/**
 * The price a unit bids.
 */
class BidResult(val price: Double)
