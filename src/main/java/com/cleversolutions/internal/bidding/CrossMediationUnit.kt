package com.cleversolutions.internal.bidding

import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase

/**
 * Marks that remote settings hand this ad type of a network to another mediation; BidManager takes
 * such units out of the bidding.
 */
internal class CrossMediationUnit(adType: Int, data: AdUnitInfo, val mediation: String) : BidItem(adType, data) {

    /**
     * Throws on any call; no ad of this unit is ever made here.
     */
    override fun createAgent(): MediationAdBase =
        throw NotImplementedError("Cross mediation $mediation has no agent")

    override fun onRequest(request: BidRequest) {
        // Fails at once, so a round that still asks this unit is not held up waiting for it.
        onBidFailed(BidError(0, "Cross mediation $mediation does not bid", null))
    }
}
