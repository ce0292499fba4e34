package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.AdWrapperListener
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.internal.mediation.MediationManager
import java.lang.ref.WeakReference

/**
 * One bidding round: every unit that holds no bid asks for one above the manager's floor, once its network is
 * initialized; when all have answered, the round is done and the manager picks the winner.
 */
internal class AuctionTask(private val manager: BidManager, private val context: Context) : Runnable,
    AdWrapperListener {

    private val waiting = HashSet<BidItem>()
    private val initializing = HashMap<BidItem, MediationNetwork>()

    var isRequestDone = false
        private set

    override fun run() {
        // Units that already hold a bid, or cannot load, take no part in this round.
        val units = manager.bidItems.filter { !it.isActive && it.canLoad() }
        // All are added before any request, so a unit answering at once cannot end the round while
        // others are still to be asked.
        waiting.addAll(units)
        for (unit in units) {
            // Each unit reports back to this manager.
            unit.bidManager = WeakReference(manager)
            val network = MediationManager.getNetwork(unit.networkName)
            when {
                // No wrapper found means nothing to wait for, so the bid is asked at once.
                network == null || network.isInitialized() -> requestBid(unit)
                // A network that failed or timed out waits for no initialization of this round
                network.state > 2 -> manager.onBidFailed(unit, BidError(0, "Network not initialized", null))
                else -> {
                    // Recorded before subscribing, so a callback from subscribeOnInit or
                    // initialize finds the unit.
                    initializing[unit] = network
                    network.subscribeOnInit(this)
                    network.initialize()
                }
            }
        }
        // Ends the round here when no unit took part or all answered at once.
        checkDone()
    }

    /**
     * A network this round waits for is initialized, or failed to be.
     */
    override fun onWrapper(wrapper: MediationNetwork) {
        // filterValues makes a new map, so removing from initializing inside the loop is allowed.
        for (unit in initializing.filterValues { it === wrapper }.keys) {
            initializing.remove(unit)
            if (wrapper.isInitialized()) requestBid(unit)
            else manager.onBidFailed(unit, BidError(0, "Network not initialized: ${wrapper.errorMessage}", null))
        }
    }

    private fun requestBid(unit: BidItem) {
        try {
            BidRequestEncoder(context).requestBid(unit, manager.controller?.requestFloor ?: 0.0)
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Bid request [${unit.getNetworkName()}]:" + e.javaClass.name, e)
            onUnitFailed(unit)
        }
    }

    fun onUnitBid(unit: BidItem) {
        waiting.remove(unit)
        checkDone()
    }

    fun onUnitFailed(unit: BidItem) {
        waiting.remove(unit)
        checkDone()
    }

    private fun checkDone() {
        if (isRequestDone || waiting.isNotEmpty()) return
        // Set before telling the manager, so the round is reported done only once.
        isRequestDone = true
        manager.onTaskDone(this)
    }
}
