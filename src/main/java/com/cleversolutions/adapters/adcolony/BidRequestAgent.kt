package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonySignalsListener
import com.cleversolutions.adapters.AdColonyAdapter
import com.cleversolutions.ads.bidding.a_2
import com.cleversolutions.ads.bidding.e
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k
import com.cleversolutions.basement.c

import java.util.UUID

import org.json.JSONObject
import org.json.JSONStringer

internal class BidRequestAgent(adType: Int, data: k, private val zoneId: String,
                               private val adapter: AdColonyAdapter, private val adSize: com.cleversolutions.ads.d?)
    : e(adType, data, true) {

    override fun d(response: JSONObject) {
        a0(response)
        // With no bid parsed, the nbr field of the response is turned into a failure reason
        // instead of continuing.
        if (z() == null) {
            b(com.cleversolutions.ads.bidding.c(0, e.o.b(response.optInt("nbr")), response))
            return
        }
        super.d(response)
    }

    override fun E(): i {
        // 1 - banner, 2 - interstitial, 4 - rewarded
        return when (D()) {
            1 -> BannerAgent(zoneId, w())
            2 -> InterstitialAgent(zoneId, false, w())
            4 -> InterstitialAgent(zoneId, true, w())
            else -> throw NotImplementedError()
        }
    }

    override fun v(request: a_2) {
        // The request is refused up front when n reports no IP address, since the bid cannot be
        // sent without it.
        if (!request.n()) {
            b(com.cleversolutions.ads.bidding.c(0, "Ip Address can not be empty", null))
            return
        }

        AdColony.collectSignals(object : AdColonySignalsListener {
            override fun onFailure() {
                onSignalsCollected(request, null)
            }

            override fun onSuccess(s: String?) {
                onSignalsCollected(request, s)
            }
        })
    }

    private fun onSignalsCollected(request: a_2, signals: String?) {
        // Signals may arrive on an SDK thread; the JSON is built inside c.a.f, and empty or failed
        // signals end the bid with an error.
        c.a.f {
            if (signals.isNullOrEmpty()) {
                b(com.cleversolutions.ads.bidding.c(0, "Collect signals failed", null))
                return@f
            }

            val uuid = UUID.randomUUID().toString()
            S(uuid)

            // Request and impression share the id from y; the JSONStringer must close every object
            // and array in the order opened.
            val json = JSONStringer()
                .`object`()
                .key("id").value(y())
                .key("imp").array()
                .`object`()
                .key("id").value(y())
                .key("displaymanagerver").value(AdColony.getSDKVersion())

            request.f(json)

            // EXTENSIONS
            json.key("ext")
                .`object`()
                .key("adc_data").value(signals)
                .key("adc_zone_id").value(zoneId)
                .key("adc_app_id").value(adapter.getAppID())
                .endObject()

            // Impression format: video (plus a banner for interstitial) when no size is set
            val bannerSize = adSize?.a()
            when {
                bannerSize == null -> {
                    // With no size, an interstitial adds a full screen banner at position 7 with
                    // instl 1 beside the video object.
                    if (D() == 2) {
                        val banner = json.key("banner").`object`()
                        banner.key("pos").value(7)
                        request.j(json)
                        banner.endObject()
                        json.key("instl").value(1)
                    }

                    // Video allows skipping after 5 seconds and durations of 0 to 60 seconds in
                    // MP4 only.
                    val video = json.key("video").`object`()
                    request.j(json)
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
                // Size thresholds pick the slot: 250 or more gives 300x250, 90 to 249 gives
                // 728x90, anything lower 320x50.
                bannerSize > 249 -> {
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
                bannerSize > 89 -> {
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
            // Closes the impression object, then the imp array, before app, device, regs and user
            // follow at the top level.
            json.endObject()

            json.endArray()

            val app = json.key("app").`object`()
            app.key("id").value(adapter.getAppID())
            app.key("publisher").`object`().key("id").value(adapter.getAppPublisherId()).endObject()
            request.l(json)
            app.endObject()
            val device = json.key("device").`object`()
            request.m(json)
            device.endObject()
            val regs = json.key("regs").`object`()
            request.e(json)
            regs.endObject()
            val user = json.key("user").`object`()
            request.d(json)
            user.endObject()
            // Auction type 2 is set with the SDK version repeated at the top level.
            json.key("at").value(2)
            json.key("displaymanagerver").value(AdColony.getSDKVersion())

            request.c(json)
            json.endObject()

            N("https://rtb.adcolony.com/bid_request?ssp_id=" + adapter.getSspId(), json.toString())
        }
    }
}
