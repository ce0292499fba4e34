/*
 * Runs one AdColony real-time bid from request to response. onRequest checks that the request has
 * a user IP and asks the SDK for signals. onSignalsCollected then builds the JSON bid body on a
 * worker thread and sends it, and onBidResponse turns the reply into a bid or a failure; every
 * failure path ends in onBidFailed. When the bid wins, createAgent builds the banner or
 * interstitial agent for the ad type and passes bidId along as the adm markup.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonySignalsListener
import com.cleversolutions.adapters.AdColonyAdapter
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler

import java.util.UUID

import org.json.JSONObject
import org.json.JSONStringer

internal class BidRequestAgent(adType: Int, data: AdUnitInfo, private val zoneId: String,
                               private val adapter: AdColonyAdapter, private val adSize: AdSize?)
    : BidItem(adType, data) {

    override fun onBidResponse(response: JSONObject) {
        // setResponse parses the reply; a null bidResponse after it means no bid, and the error
        // message is derived from the nbr field of the raw JSON.
        setResponse(response)
        if (bidResponse == null) {
            onBidFailed(BidError(0, nbrToMessage(response.optInt("nbr")), response))
            return
        }
        super.onBidResponse(response)
    }

    override fun createAgent(): MediationAdBase {
        // 1 - banner, 2 - interstitial, 4 - rewarded
        return when (adType) {
            // bidId goes in as the adm option, so the created agent loads the ad for this bid
            // rather than a plain zone request.
            1 -> BannerAgent(zoneId, bidId)
            2 -> InterstitialAgent(zoneId, false, bidId)
            4 -> InterstitialAgent(zoneId, true, bidId)
            else -> throw NotImplementedError()
        }
    }

    override fun onRequest(request: BidRequest) {
        // The request is refused up front when hasUserIp reports no IP address, since the bid cannot be
        // sent without it.
        if (!request.hasUserIp()) {
            onBidFailed(BidError(0, "Ip Address can not be empty", null))
            return
        }

        // Both SDK callbacks lead into onSignalsCollected; failure passes null, so the worker
        // reports the error.
        AdColony.collectSignals(object : AdColonySignalsListener {
            override fun onFailure() {
                onSignalsCollected(request, null)
            }

            override fun onSuccess(s: String?) {
                onSignalsCollected(request, s)
            }
        })
    }

    private fun onSignalsCollected(request: BidRequest, signals: String?) {
        // Signals may arrive on an SDK thread; the JSON is built on the worker, and empty or failed
        // signals end the bid with an error.
        CallScheduler.postWorker {
            if (signals.isNullOrEmpty()) {
                onBidFailed(BidError(0, "Collect signals failed", null))
                return@postWorker
            }

            // A fresh UUID is stored in requestId before the JSON reads it, so each call replaces
            // the previous id.
            val uuid = UUID.randomUUID().toString()
            requestId = uuid

            // Request and impression share the requestId; the JSONStringer must close every object
            // and array in the order opened.
            val json = JSONStringer()
                .`object`()
                .key("id").value(requestId)
                .key("imp").array()
                .`object`()
                .key("id").value(requestId)
                .key("displaymanagerver").value(AdColony.getSDKVersion())

            // writeImp adds its fields inside the still open impression object, before ext and the
            // format objects are appended to it.
            request.writeImp(json)

            // EXTENSIONS
            json.key("ext")
                .`object`()
                .key("adc_data").value(signals)
                .key("adc_zone_id").value(zoneId)
                .key("adc_app_id").value(adapter.appID)
                .endObject()

            // Impression format: video (plus a banner for interstitial) when no size is set
            val bannerHeight = adSize?.height
            // The format comes from the ad size height. For example, a height of 100 is not null
            // and not above 249, so it takes the 728 by 90 branch. A height of 250 or more gives
            // 300 by 250, and anything up to 89 gives 320 by 50.
            when {
                bannerHeight == null -> {
                    // Only interstitial type 2 adds a banner entry and instl next to the video;
                    // rewarded type 4 sends video only.
                    if (adType == 2) {
                        val banner = json.key("banner").`object`()
                        banner.key("pos").value(7)
                        request.writeScreen(json)
                        banner.endObject()
                        json.key("instl").value(1)
                    }

                    val video = json.key("video").`object`()
                    // writeScreen writes into the open video object, before the fixed video
                    // constraints are added to it.
                    request.writeScreen(json)
                    video.key("mimes").array()
                        .value("video/mp4")
                        .endArray()
                    video.key("skip").value(1)
                    video.key("skipmin").value(6)
                    video.key("skipafter").value(5)
                    video.key("minduration").value(0)
                    video.key("maxduration").value(60)
                    video.key("linearity").value(1)
                    video.endObject()
                }
                bannerHeight > 249 -> {
                    val banner = json.key("banner").`object`()
                    banner.key("h").value(250)
                    banner.key("w").value(300)
                    banner.key("mimes").array()
                        .value("text/html")
                        .value("text/javascript")
                        .value("image/gif")
                        .value("image/png")
                        .value("image/jpeg")
                        .endArray()
                    banner.endObject()
                }
                bannerHeight > 89 -> {
                    val banner = json.key("banner").`object`()
                    banner.key("h").value(90)
                    banner.key("w").value(728)
                    banner.key("mimes").array()
                        .value("text/html")
                        .value("text/javascript")
                        .value("image/gif")
                        .value("image/png")
                        .value("image/jpeg")
                        .endArray()
                    banner.endObject()
                }
                else -> {
                    val banner = json.key("banner").`object`()
                    banner.key("h").value(50)
                    banner.key("w").value(320)
                    banner.key("mimes").array()
                        .value("text/html")
                        .value("text/javascript")
                        .value("image/gif")
                        .value("image/png")
                        .value("image/jpeg")
                        .endArray()
                    banner.endObject()
                }
            }
            // Closes the impression object, and the next call closes the imp array, so the keys
            // that follow land on the root object.
            json.endObject()

            json.endArray()

            val app = json.key("app").`object`()
            app.key("id").value(adapter.appID)
            // The publisher object is opened and closed inline, so writeApp adds its fields to the
            // app object after it.
            app.key("publisher").`object`().key("id").value(adapter.getAppPublisherId()).endObject()
            request.writeApp(json)
            app.endObject()
            val device = json.key("device").`object`()
            request.writeDevice(json)
            device.endObject()
            val regs = json.key("regs").`object`()
            request.writeRegs(json)
            regs.endObject()
            val user = json.key("user").`object`()
            request.writeUser(json)
            user.endObject()
            // The at value and the SDK version are written at the root; writeRequestInfo then adds
            // its fields before the root object is closed.
            json.key("at").value(2)
            json.key("displaymanagerver").value(AdColony.getSDKVersion())

            request.writeRequestInfo(json)
            json.endObject()

            // The SSP id is appended as a query parameter, and sendRequest posts the serialized
            // body.
            sendRequest("https://rtb.adcolony.com/bid_request?ssp_id=" + adapter.getSspId(), json.toString())
        }
    }
}
