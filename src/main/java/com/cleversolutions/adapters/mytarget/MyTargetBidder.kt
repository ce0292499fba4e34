/*
 * Runs a server-side bid for a myTarget slot and hands the win to an ad object. onRequest builds
 * an OpenRTB-style JSON request with one impression and posts it, and onBidResponse validates the
 * reply before passing it to the base class. sendWin stores the encoded price notice, and the ad
 * made by createAgent calls notifyBidUsed when it presents, which sends that notice at most once.
 * A new request clears any stored notice, so a notice never outlives the bid it belongs to.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.adapters.MyTargetAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.my.target.common.MyTargetManager
import org.json.JSONObject
import org.json.JSONStringer
import java.util.UUID

internal class MyTargetBidder(
    adType: Int,
    data: AdUnitInfo,
    private val slotId: Int,
    private val sizeHint: AdSize?,
    private val adapter: MyTargetAdapter
) : BidItem(adType, data) {

    private var pendingNotice: String? = null

    /**
     * Ad type 1 builds a banner, 2 an interstitial and 4 a rewarded ad, each given this bidder so
     * it can load by bid ID; any other type throws NotImplementedError.
     */
    override fun createAgent(): MediationAdBase {
        return when (adType) {
            1 -> MyTargetBannerAd(slotId, this)
            2 -> MyTargetInterstitialAd(slotId, this)
            4 -> MyTargetRewardedAd(slotId, this)
            else -> throw NotImplementedError()
        }
    }

    override fun sendWin(price: Double, listener: BidListener) {
        // The price is encoded now but the notice is held back until notifyBidUsed; with no parsed
        // response the stored value is null and nothing is sent later.
        pendingNotice = bidResponse?.encodePrice(price)
        super.sendWin(price, listener)
    }

    fun notifyBidUsed() {
        // Clearing the field before sending makes repeat calls, such as a second present, send
        // nothing.
        pendingNotice?.let {
            this.pendingNotice = null
            sendBidNotice(it, null)
        }
    }

    override fun onBidResponse(response: JSONObject) {
        var error: BidError? = null
        // The response is stored first so the checks below read the parsed bidResponse; a null
        // parse counts as no bid and its nbr code becomes the message, while a bid with a null or
        // empty ID is rejected too.
        setResponse(response)
        if (bidResponse == null) {
            error = BidError(0, nbrToMessage(response.optInt("nbr")), response)
        } else if (bidResponse?.id.isNullOrEmpty()) {
            error = BidError(0, "Bid ID is empty", response)
        }
        if (error != null) {
            onBidFailed(error)
        } else {
            super.onBidResponse(response)
        }
    }

    override fun onRequest(request: BidRequest) {
        // A request without a user IP fails at once and nothing is sent.
        if (!request.hasUserIp()) {
            onBidFailed(BidError(0, "Ip Address can not be null", null))
            return
        }
        val buyerUID = MyTargetManager.getBidderToken(request.context)
        pendingNotice = null
        // One fresh UUID serves as the request ID, the impression ID and the companion ad ID.
        requestId = UUID.randomUUID().toString()
        val json = JSONStringer()
        json.`object`()
            .key("id").value(requestId)
            .key("imp").array().`object`().apply {
                key("id").value(requestId)
                key("tagid").value(slotId.toString())
                request.writeImp(json)
                var adPlaced = false
                // With a size hint, the height picks the banner: a height of 100 is above 89 but
                // not above 249, so 728x90 is offered; 250 or more gives 300x250 and 89 or less
                // gives 320x50. The video block is then left out.
                sizeHint?.height?.let {
                    key("banner").`object`().apply {
                        when {
                            it > 249 -> {
                                key("h").value(250L)
                                key("w").value(300L)
                            }
                            it > 89 -> {
                                key("h").value(90L)
                                key("w").value(728L)
                            }
                            else -> {
                                key("h").value(50L)
                                key("w").value(320L)
                            }
                        }
                    }.endObject()
                    adPlaced = true
                }
                // Without a size hint the impression offers a video placement
                if (!adPlaced) {
                    // Only ad type 2 also offers a full-screen interstitial banner alongside the
                    // video.
                    if (adType == 2) {
                        key("banner").`object`().apply {
                            key("pos").value(7L)
                            request.writeScreen(json)
                        }.endObject()
                        key("instl").value(1L)
                    }
                    key("video").`object`().apply {
                        request.writeScreen(json)
                        // Whitelist of content MIME types supported.
                        key("mimes").array().value("video/mp4").endArray()
                        // minduration - Minimum video ad duration in seconds
                        key("minduration").value(5L)
                        // maxduration - Maximum video ad duration in seconds
                        key("maxduration").value(60L)
                        // 3 -- VAST 2.0, 4 -- VAST 3.0.
                        key("protocols").array().apply {
                            value(3L) // VAST 2.0
                            value(4L) // VAST 3.0
                        }.endArray()
                        // 0 - non-skippable
                        if (adType == 4) {
                            // Only ad type 4 asks for non-skippable video; every other type sends
                            // skip 1.
                            key("skip").value(0L)
                        } else {
                            key("skip").value(1L)
                        }
                        // pos: 1 - Above the fold, 3 - Below the fold, 4 - Header, 5 - Footer, 7 - Fullscreen
                        key("pos").value(7L)
                        key("companionad").array().`object`().apply {
                            key("id").value(requestId)
                            key("btype").array().value(4L).endArray()
                            key("pos").value(4L) // Header
                        }.endObject()
                        // This endArray closes the companionad array opened above; the endObject
                        // just before it closed the single companion object.
                        endArray()
                    }.endObject()
                }
            }.endObject().endArray()
            .key("app").`object`().apply {
                key("id").value(adapter.appID)
                request.writeApp(json)
            }.endObject()
            .key("device").`object`().apply {
                request.writeDevice(json)
            }.endObject()
            .key("regs").`object`().apply {
                request.writeRegs(json)
            }.endObject()
            .key("user").`object`().apply {
                key("id").value(adapter.userID)
                key("ext").`object`().apply {
                    key("buyeruid").value(buyerUID)
                }.endObject()
                request.writeUser(json)
            }.endObject()
            .key("ext").`object`().apply {
                key("pid").value(adapter.getSspId())
            }.endObject()
        // Request info is written while the top-level object is still open, so it must come before
        // the final endObject.
        request.writeRequestInfo(json)
        json.endObject()
        sendRequest("https://ad.mail.ru/api/bid", json.toString())
    }

    /**
     * The bid ID is the parsed response's ID, null until a response is stored; the ad classes use
     * its presence to choose loadFromBid over a plain load.
     */
    override val bidId: String?
        get() = bidResponse?.id

}
