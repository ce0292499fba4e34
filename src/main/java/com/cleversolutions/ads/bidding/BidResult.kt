package com.cleversolutions.ads.bidding

/**
 * The price a unit bids; for a bidder's answer, also the bid's id and the URL that tells the bidder its bid won; and
 * the markup or token its content loads from, when the bid comes with one.
 */
class BidResult(val price: Double, val id: String = "", private val noticeUrl: String = "", val adm: String? = null) {

    /**
     * The notice URL with the price the bid cleared at in place of its ${AUCTION_PRICE} macro (OpenRTB 2.5).
     */
    fun encodePrice(price: Double): String = noticeUrl.replace("\${AUCTION_PRICE}", price.toString())
}
