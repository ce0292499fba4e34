package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import com.cleversolutions.ads.bidding.BidItem
import java.lang.ref.WeakReference

/**
 * One bidding round: every unit that holds no bid asks for one above the manager's floor; when all
 * have answered, the round is done and the manager picks the winner.
 */
internal class BidRequestTask2(private val manager: BidManager, private val context: Context) : Runnable {

    private val waiting = HashSet<BidItem>()

    var isRequestDone = false
        private set

    override fun run() {
        val floor = manager.controller?.requestFloor ?: 0.0
        val units = manager.bidItems.filter { !it.isActive && it.canLoad() }
        waiting.addAll(units)
        for (unit in units) {
            unit.bidManager = WeakReference(manager)
            try {
                BidRequestEncoder(context).requestBid(unit, floor)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Bid request [${unit.getNetworkName()}]:" + e.javaClass.name, e)
                onUnitFailed(unit)
            }
        }
        checkDone()
    }

    fun tryFillUnit(unit: BidItem) {
        waiting.remove(unit)
        checkDone()
    }

    fun onUnitFailed(unit: BidItem) {
        waiting.remove(unit)
        checkDone()
    }

    private fun checkDone() {
        if (isRequestDone || waiting.isNotEmpty()) return
        isRequestDone = true
        manager.onTaskDone(this)
    }
}
