package com.cleversolutions.ads.bidding

import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.internal.bidding.BidManager
import com.cleversolutions.internal.bidding.BidRequestEncoder
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.RetryController
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * One network's part in the bidding of an ad type (1 banner, 2 interstitial, 4 rewarded). A unit
 * is active while it holds a bid; the winner's agent then loads the ad content.
 */
abstract class BidItem(adType: Int, val data: AdUnitInfo) : RetryController(), Ad, MediationCallback {

    internal var adType: Int = adType
    internal val networkName: String
        get() = data.name

    /**
     * The network that supplied the bid, when it is not this unit's own.
     */
    var sourceName: String = data.name
    var price: Double = 0.0
    var isActive: Boolean = false
        private set
    var agent: MediationAdBase? = null
    internal var bidManager: WeakReference<BidManager>? = null
    private var encoder: BidRequestEncoder? = null

    /**
     * The agent that loads and shows the content of this unit's bid.
     */
    abstract fun createAgent(): MediationAdBase

    /**
     * Sends the bid; the unit answers with [onBidSuccess] or [onBidFailed].
     */
    protected abstract fun onRequest(request: BidRequest)

    internal fun attachEncoder(encoder: BidRequestEncoder) {
        this.encoder = encoder
        onRequest(encoder)
    }

    protected fun onBidSuccess(price: Double) {
        encoder?.cancel()
        this.price = price
        isActive = true
        bidManager?.get()?.onBidSuccess(this)
    }

    protected fun onBidFailed(error: BidError) {
        encoder?.cancel()
        isActive = false
        bidManager?.get()?.onBidFailed(this, error)
    }

    /**
     * The bid request timed out.
     */
    override fun setFailed() {
        super.setFailed()
        onBidFailed(BidError(0, "Bid timeout", null))
    }

    internal fun bindAgent(agent: MediationAdBase, manager: BidManager) {
        this.agent = agent
        agent.init(getAdType(), manager, price, data)
    }

    fun matches(mediation: String, adType: Int): Boolean =
        networkName.equals(mediation, ignoreCase = true) && this.adType == adType

    open fun sendWin(price: Double, listener: BidListener) {
        listener.onBidResponse(JSONObject())
    }

    open fun sendLoss(reason: Int, price: Double) {
        isActive = false
    }

    fun activate() {
        isActive = true
    }

    override fun reset() {
        super.reset()
        isActive = false
    }

    override fun onLoaded(unit: MediationAdBase) {
        unit.setMediationListener(null)
    }

    override fun onFailed(unit: MediationAdBase) {
        unit.setMediationListener(null)
        isActive = false
    }

    override fun getAdType(): AdType = when (adType) {
        AdType.Banner.toFlag() -> AdType.Banner
        AdType.Interstitial.toFlag() -> AdType.Interstitial
        AdType.Rewarded.toFlag() -> AdType.Rewarded
        else -> AdType.None
    }

    override fun getNetworkName(): String = networkName

    /**
     * The price comes from a bid.
     */
    override fun getState(): Int = 1

    override fun getInstanceId(): String = data.key()

    override fun getEcpm(): Double = price
}
