package com.cleversolutions.ads.bidding

import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.bidding.BidManager
import com.cleversolutions.internal.bidding.BidRequestEncoder
import com.cleversolutions.internal.bidding.BidRequestTask
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.RetryController
import org.json.JSONObject
import java.lang.ref.WeakReference
import java.net.URL

/**
 * One network's part in the bidding of an ad type (1 banner, 2 interstitial, 4 rewarded). A unit
 * is active while it holds a bid; the winner's agent then loads the ad content.
 */
abstract class BidItem(adType: Int, val data: AdUnitInfo) : RetryController(), Ad, MediationCallback, BidListener {

    /**
     * A flag of AdType (1, 2 or 4); getAdType maps any other value to None.
     */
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
     * 1 means the price comes from a bid; setStatus changes it.
     */
    private var status = 1
    /**
     * The markup or token of the last bid set with setBid; bidId hands it to the agent.
     */
    private var adm: String? = null

    /**
     * The floor of the bid request under way, or 0.
     */
    val floor: Double
        get() = encoder?.floor ?: 0.0

    /**
     * The agent that loads and shows the content of this unit's bid.
     */
    abstract fun createAgent(): MediationAdBase

    /**
     * Sends the bid; the unit answers with [onBidSuccess] or [onBidFailed].
     */
    protected abstract fun onRequest(request: BidRequest)

    internal fun attachEncoder(encoder: BidRequestEncoder) {
        // Kept before onRequest, so a bid that answers at once can still cancel its timeout.
        this.encoder = encoder
        onRequest(encoder)
    }

    protected fun onBidSuccess(price: Double) {
        // Stops the timeout first, so setFailed cannot report this request as failed afterwards.
        encoder?.cancel()
        this.price = price
        isActive = true
        // The manager is held weakly; once it is gone, the result reaches nobody.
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
        // Runs RetryController's own handling first, then fails the bid like any other bid error.
        super.setFailed()
        onBidFailed(BidError(0, "Bid timeout", null))
    }

    internal fun bindAgent(agent: MediationAdBase, manager: BidManager) {
        this.agent = agent
        // The agent takes this unit's price, so bind it only after the price is set.
        agent.init(getAdType(), manager, price, data)
    }

    // For units that load their content to learn their price (AdMob, MAX): the agent reports its load to the unit,
    // which then bids with setBid, or fails.

    fun bindAgent(agent: MediationAdBase) {
        // Without a live manager, the agent is not initialized and only gets this unit as its
        // listener.
        bidManager?.get()?.let { bindAgent(agent, it) }
        // The unit hears the agent's load in onLoaded or onFailed, each of which then removes the
        // listener.
        agent.setMediationListener(this)
    }

    open fun isAgentReady(): Boolean = isActive

    /**
     * The content behind the bid is gone or no longer ready.
     */
    fun isExpired(): Boolean = agent?.isReady() != true

    fun cancelTimeout() {
        encoder?.cancel()
    }

    /**
     * How the price is known, as [getState] tells it.
     */
    fun setStatus(status: Int) {
        this.status = status
    }

    fun setBid(result: BidResult) {
        // The markup is kept before onBidSuccess, so the manager already finds it in bidId when it
        // hears of the bid.
        adm = result.adm
        onBidSuccess(result.price)
    }

    // For units that send their own OpenRTB bid request (myTarget, AdColony): the bidder's answer comes to
    // onBidResponse, where the unit reads it with setResponse, and its first bid is the unit's bid.

    /**
     * The id of the unit's bid request under way, which the bidder's answer repeats.
     */
    var requestId: String = ""

    /**
     * The bid of the bidder's last answer, or null when it made none.
     */
    var bidResponse: BidResult? = null
        private set

    /**
     * What the agent loads the bid's content from: the markup or token of the bid, if it has one.
     */
    open val bidId: String?
        get() = adm

    /**
     * Posts the bid request to the bidder at the URL, or at the path and query of the URL on the bidder that the
     * system property [BIDDER_PROPERTY] names; the answer comes to [onBidResponse] or [onBidError].
     */
    fun sendRequest(url: String, body: String) {
        // An unset or empty property keeps the given URL.
        val bidder = System.getProperty(BIDDER_PROPERTY).orEmpty()
        CallScheduler.postIo(BidRequestTask(if (bidder.isEmpty()) url else bidder + URL(url).file, body, null, null, this))
    }

    /**
     * Calls a notice URL, telling the listener, if any, the answer.
     */
    fun sendBidNotice(url: String, listener: BidListener?) =
        CallScheduler.postIo(BidRequestTask(url, "", null, null, listener))

    /**
     * Reads the first bid of the bidder's answer to the request under way.
     */
    fun setResponse(response: JSONObject) {
        // Only the first bid of the first seat counts; any missing part gives null, not an error.
        val bid = response.optJSONArray("seatbid")?.optJSONObject(0)?.optJSONArray("bid")?.optJSONObject(0)
        // An answer whose id differs from this request's counts as no bid. Missing fields read as
        // empty text, and a missing price reads as 0.
        bidResponse = if (bid == null || response.optString("id") != requestId) null
        else BidResult(bid.optDouble("price", 0.0), bid.optString("id"), bid.optString("nurl"), bid.optString("adm"),
            bid.optString("lurl"))
    }

    /**
     * The bid that the unit read from the bidder's answer with [setResponse] becomes its bid.
     */
    override fun onBidResponse(response: JSONObject) {
        // With no bid read, the unit fails with the nbr reason in words and keeps the answer as
        // the error content. A missing nbr reads as 0, Unknown Error.
        val bid = bidResponse ?: return onBidFailed(BidError(0, nbrToMessage(response.optInt("nbr")), response))
        setBid(bid)
    }

    override fun onBidError(error: BidError) = onBidFailed(error)

    /**
     * Names compare ignoring case, so "admob" matches AdMob.
     */
    fun matches(mediation: String, adType: Int): Boolean =
        networkName.equals(mediation, ignoreCase = true) && this.adType == adType

    open fun sendWin(price: Double, listener: BidListener) {
        // By default a win needs no notice, so the listener hears an empty answer at once.
        listener.onBidResponse(JSONObject())
    }

    /**
     * Tells the bidder, when its answer gave a loss notice URL, why the bid lost and the price that won.
     */
    open fun sendLoss(reason: Int, price: Double) {
        // An empty loss URL sends nothing, and the notice's answer is not awaited.
        bidResponse?.encodeLoss(reason, price)?.ifEmpty { null }?.let { sendBidNotice(it, null) }
        // The unit stops holding a bid even when no notice is sent.
        isActive = false
    }

    fun activate() {
        isActive = true
    }

    override fun reset() {
        super.reset()
        // A reset unit holds no bid.
        isActive = false
    }

    override fun onLoaded(unit: MediationAdBase) {
        // The listener is removed on the first result, so later events of the same agent are not
        // heard here.
        unit.setMediationListener(null)
    }

    override fun onFailed(unit: MediationAdBase) {
        unit.setMediationListener(null)
        // A failed content load drops the bid.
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
     * The price comes from a bid (1), unless the unit set it otherwise.
     */
    override fun getState(): Int = status

    override fun getInstanceId(): String = data.key()

    override fun getEcpm(): Double = price

    companion object {
        /**
         * The system property that points the bid requests at another bidder, for example http://127.0.0.1:8091
         */
        const val BIDDER_PROPERTY = "cas.bidder.server"

        /**
         * Indexed by OpenRTB nbr code, from 0 Unknown Error to 10 Daily Domain Cap Met; other
         * codes get the fallback text.
         */
        private val noBidReasons = arrayOf(
            "Unknown Error", "Technical Error", "Invalid Request", "Known Web Spider", "Suspected Non-Human Traffic",
            "Cloud, Data center, or Proxy IP", "Unsupported Device", "Blocked Publisher or Site", "Unmatched User",
            "Daily Reader Cap Met", "Daily Domain Cap Met"
        )

        /**
         * The no-bid reason code of an OpenRTB 2.5 answer (nbr) in words.
         */
        fun nbrToMessage(nbr: Int): String = noBidReasons.getOrElse(nbr) { "No bid, reason $nbr" }

        /**
         * The eCPM that the settings give the network for the ad type (1, 2 or 4), or 0.
         */
        fun defaultPrice(network: String, adType: Int): Double {
            // Settings keep eCPMs per type in the order banner, interstitial, rewarded; adType 4
            // reads index 2.
            val index = when (adType) { 1 -> 0; 2 -> 1; 4 -> 2; else -> return 0.0 }
            // An unknown network or a missing entry gives 0.
            return MediationManager.getNetwork(network)?.adTypeECPM?.get(index)?.toDouble() ?: 0.0
        }
    }
}
