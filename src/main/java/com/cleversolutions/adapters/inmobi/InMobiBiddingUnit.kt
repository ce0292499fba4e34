package com.cleversolutions.adapters.inmobi

import android.content.Context
import androidx.annotation.MainThread
import com.cleversolutions.ads.bidding.a_2
import com.cleversolutions.ads.bidding.d
import com.cleversolutions.ads.bidding.e
import com.cleversolutions.ads.mediation.i
import com.cleversolutions.ads.mediation.k
import com.cleversolutions.basement.c
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import org.json.JSONObject

internal class InMobiBiddingUnit(
        id: Int,
        data: k,
        private val placementId: Long
) : e(id, data, false) {

    private var networkName = "InMobi"

    override fun B(): String = networkName

    override fun E(): i = x()!!

    override fun P(index: Int, bidPrice: Double) {
        // Only an expired bid is reset; a live bid is left untouched.
        if (I()) {
            x()?.N("Ad has Expired")
            R(null)
            O()
        }
    }

    override fun Q(timeLeft: Double, listener: d) {
        // No bid payload is sent; the listener always gets an empty JSON object.
        listener.d(JSONObject())
    }

    fun setNetworkName(networkName: String) {
        this.networkName = networkName
    }

    fun onLoadSuccess(agent: i, adMetaInfo: AdMetaInfo) {
        // Results from an agent that is no longer current are dropped so stale callbacks cannot
        // settle this bid.
        if (x() != agent) return
        postResult(adMetaInfo, InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.NO_ERROR))
    }

    fun onLoadFailure(agent: i, status: InMobiAdRequestStatus) {
        if (x() != agent) return
        postResult(null, status)
    }

    /**
     * Results are handed over through c.a.f so bid state changes in one place whichever thread
     * fired the callback.
     */
    private fun postResult(
            adMetaInfo: AdMetaInfo?,
            status: InMobiAdRequestStatus
    ) = c.a.f {
        if (adMetaInfo != null) {
            // The source name falls back to "InMobi" when bid info has no "adSourceName".
            setNetworkName(
                    adMetaInfo.getBidInfo().optString("adSourceName", "InMobi")
            )
            T(com.cleversolutions.ads.bidding.b(adMetaInfo.getBid()))
            V()
            q()
        } else {
            b(InMobiHelper.toBidError(status))
        }
    }

    override fun v(request: a_2) {
        // Format 1 gets a banner agent; every other format is served by the interstitial agent.
        when (D()) {
            1 -> G(
                    InMobiBannerAgent(placementId, this)
            )
            else -> G(
                    InMobiInterstitialAgent(placementId, this)
            )
        }

        val context = request.context
        c.a.d {
            // Any preload failure, including an agent that is not a BiddingAgent, becomes a bid
            // error with code 0.
            try {
                (x() as BiddingAgent)
                        .preload(context, this@InMobiBiddingUnit)
            } catch (t: Throwable) {
                c.a.f {
                    b(com.cleversolutions.ads.bidding.c(0, t.toString(), null))
                }
            }
        }
    }

    internal interface BiddingAgent {
        @MainThread
        fun preload(context: Context, bidding: InMobiBiddingUnit)
    }
}
