package com.cleversolutions.ads.bidding

/**
 * The price a unit bids; for a bidder's answer, also the bid's id and the URLs that tell the bidder its bid won or
 * lost; and the markup or token its content loads from, when the bid comes with one.
 */
class BidResult(val price: Double, val id: String = "", private val noticeUrl: String = "", val adm: String? = null,
                private val lossUrl: String = "") {

    /**
     * The notice URL with the price the bid cleared at in place of its ${AUCTION_PRICE} macro (OpenRTB 2.5).
     */
    fun encodePrice(price: Double): String = noticeUrl.replace("\${AUCTION_PRICE}", price.toString())

    /**
     * The loss notice URL, or empty, with the loss reason code and the price that won in place of its
     * ${AUCTION_LOSS} and ${AUCTION_PRICE} macros (OpenRTB 2.5).
     */
    fun encodeLoss(reason: Int, price: Double): String =
        lossUrl.replace("\${AUCTION_LOSS}", reason.toString()).replace("\${AUCTION_PRICE}", price.toString())
}
