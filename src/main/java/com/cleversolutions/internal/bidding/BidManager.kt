/*
 * Runs a bidding auction over one ad type's bid items and passes winners to an AdRequestManager
 * that is held only weakly. The constructor removes cross mediation units and sorts the list.
 * start posts an AuctionTask, whose bid results come back through onBidSuccess and onBidFailed and
 * end in onTaskDone. sendWinNotice, once called for a winner, loads its content under a timer;
 * onLoaded sends loss notices to the rest, while failures schedule a retry and make the controller
 * request again. The shared state is bidItems, re-sorted by compare before each winner choice,
 * plus the current task and the load timer.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidListener
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.AdsPriceFormatter
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.mediation.AdRequestManager
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.RetryController
import com.cleversolutions.internal.mediation.UnitTimeoutTask
import java.lang.ref.WeakReference
import org.json.JSONObject

@Suppress("JoinDeclarationAndAssignment")
internal class BidManager(
    type: AdType,
    bidItems: MutableList<BidItem>,
    weakController: WeakReference<AdRequestManager>
) : Comparator<BidItem>, MediationLogger, MediationCallback {

    val adType: AdType = type
    val bidItems: MutableList<BidItem> = bidItems

    /**
     * Floor read from the controller once at construction, or 0.0 if the controller is already
     * gone; nothing here updates it later.
     */
    val initialPrice: Double

    private var task: AuctionTask? = null
    /**
     * Replaced on every start, so logs, context and results follow the most recently passed
     * controller.
     */
    private var controllerRef: WeakReference<AdRequestManager> = weakController
    /**
     * Guards the winner's content load; while it is active, isRequestAllowed returns false and no
     * new auction starts.
     */
    private var timer: UnitTimeoutTask = UnitTimeoutTask()

    val controller: AdRequestManager?
        get() = controllerRef.get()

    init {
        initialPrice = controller?.requestFloor ?: 0.0

        // Remove from list all cross mediation units
        bidItems.removeAll { overrideUnit ->
            if (overrideUnit !is CrossMediationUnit) return@removeAll false
            // Check whether the same unit is already in bid list
            if (bidItems.any { it.matches(overrideUnit.mediation, overrideUnit.adType) }) {
                // A cross mediation unit that duplicates an existing item can only be resolved for
                // "max": the item named "MAX" takes over the cross unit's ad type. Every cross
                // mediation unit is removed from the list whatever the outcome.
                var isResolved = false
                if (overrideUnit.mediation == "max") {
                    bidItems.find { it.networkName == "MAX" }?.also {
                        it.adType = overrideUnit.adType
                        isResolved = true
                    }

                }
                // Any other duplicate, or a "max" unit with no "MAX" item in the list, only
                // produces a warning.
                if (!isResolved) logNetworkError(
                    "Cross mediation enable failed to: "
                            + overrideUnit.mediation, overrideUnit.networkName
                )
            }
            // Remove cross mediation unit from the bid list
            true
        }

        // Sort by cpm descending
        bidItems.sortWith(this)
    }

    /**
     * With adTypeName "Banner", tag "Net" and message "x" the result is "Banner Bidding | [Net]
     * x". With no controller the prefix is "Detached", and a null or empty tag drops the bracket
     * part.
     */
    private fun formatLog(message: String, tag: String?): String {
        val builder = StringBuilder(
            controller?.adTypeName ?: "Detached"
        ).append(" Bidding | ")
        if (tag.isNullOrEmpty()) builder.append(message)
        else builder.append('[').append(tag).append("] ").append(message)
        return builder.toString()
    }

    /**
     * Verbose messages are written, at verbose level, only in debug mode. Non-verbose messages
     * always call setAdapterStateChanged, and are written at debug level only in debug mode.
     */
    fun logEvent(message: String, tag: String?, verbose: Boolean) {
        if (MediationManager.isDebug) {
            val text = formatLog(message, tag)
            if (verbose) Log.v("CAS", text)
            else {
                Log.d("CAS", text)
                MediationManager.setAdapterStateChanged()
            }
        } else if (!verbose) MediationManager.setAdapterStateChanged()
    }

    fun logNetworkError(message: String, tag: String) {
        Log.w("CAS", formatLog(message, tag))
    }

    override fun log(message: String, verbose: Boolean) {
        logEvent(message, null, verbose)
    }

    /**
     * This override writes at warning level whether or not debug mode is on.
     */
    override fun logEvent(message: String) {
        Log.w("CAS", formatLog(message, null))
    }

    override fun reportAd(agent: MediationAdBase) {
    }

    override val context: Context? get() {
        return controller?.contextRef?.get()
    }

    /**
     * Idle, active items sort first, and within each group higher eCPM comes first. For example,
     * an idle active item at 1.0 precedes a loading item at 5.0, and two idle active items at 2.0
     * and 3.0 order as 3.0 then 2.0. Sorting with this comparator makes bidItems[0] the candidate
     * winner.
     */
    override fun compare(o1: BidItem, o2: BidItem): Int {
        val loaded1 = o1.state == RetryController.STATE_IDLE && o1.isActive
        val loaded2 = o2.state == RetryController.STATE_IDLE && o2.isActive
        if (loaded1 != loaded2) return if (loaded1) -1 else 1
        return o2.getEcpm().compareTo(o1.getEcpm())
    }

    @WorkerThread
    fun onTaskDone(task: AuctionTask) {
        // If the controller has been collected, the task reference stays set and nothing is
        // resolved.
        val controller = controller ?: return
        // A task from an earlier start that no longer matches is ignored apart from a log line.
        if (task == this.task) {
            // Detach bidding task
            this.task = null
            // A one-item list skips the re-sort and attach, but resolveWinner still runs.
            if (task.isRequestDone && bidItems.size > 1) {
                // Append network without bid result to end of networks
                bidItems.sortWith(this);
                // Attach winner to controller
                controller.attachAgent(bidItems[0])
            }
            controller.resolveWinner()
        } else logEvent("Bidding request done Task mismatch")
    }

    /**
     * Walks the sorted list and returns the first active item whose agent is ready. When offline,
     * an item is returned only if its agent allows it; otherwise the agent is logged and the
     * search continues.
     */
    fun getReadyUnit(): BidItem? {
        val isNetwork = CallScheduler.isNetworkAvailable
        for (unit in bidItems) {
            if (unit.isActive) {
                val agent = unit.agent
                if (agent != null && agent.isReady()) {
                    if (isNetwork || agent.isAllowed()
                    ) {
                        return unit
                    } else agent.logInfo("Ready but show are not allowed without network connection")
                }
            }
        }
        return null
    }

    /**
     * Returns the first active item in current list order, which is the best by eCPM once the list
     * is sorted.
     */
    fun findAvailableUnit(): BidItem? {
        // First active unit
        for (unit in bidItems) {
            if (unit.isActive) {
                return unit
            }
        }
        return null
    }

    fun findUnitByAgent(agent: MediationAdBase): BidItem? {
        for (unit in bidItems) {
            if (unit.agent == agent) return unit
        }
        return null
    }

    /**
     * A new auction needs both no running task and no pending content load.
     */
    fun isRequestAllowed(): Boolean {
        return task == null && !timer.isActive
    }

    @WorkerThread
    fun start(controller: AdRequestManager) {
        this.controllerRef = WeakReference(controller)
        if (isRequestAllowed()) {
            log("Begin request")
            // Falls back to the session context when the controller's context has been collected.
            val context = controller.contextRef.get()
                ?: AdsSession.context
            task = AuctionTask(this, context)
        } else {
            // Request not allowed on start
            val unit = findAvailableUnit()
            if (unit != null) {
                // Apply price of first active unit as request floor
                controller.applyRequestFloor(unit.price, false)
            }
        }
        // Run new request task
        task?.also { CallScheduler.postWorker(it) }
    }

    @WorkerThread
    fun onBidFailed(unit: BidItem, error: BidError) {
        // Extra bid content is logged only when it is present and non-empty.
        if (MediationManager.isDebug) {
            logEvent(
                "Bid failed: "
                        + error.message + " Code:" + error.code
                        + " [" + unit.getElapsedTime() + " millis]", unit.networkName, true
            )
            val info = error.content
            if (info != null && info.length() != 0) {
                logEvent(
                    info.toString(), unit.networkName, true
                )
            }
        }
        // Attach result to unit
        updateUnit(unit)
        // Send load event to task
        task?.onUnitFailed(unit)
    }

    @WorkerThread
    fun onBidSuccess(unit: BidItem) {
        // Attach result to unit
        updateUnit(unit)
        if (MediationManager.isDebug) {
            var text = "Bid success: ${AdsPriceFormatter.formatPrice(unit.price)} [${unit.getElapsedTime()} millis]"
            if (unit.sourceName != unit.networkName) {
                text += " from ${unit.sourceName}"
            }
            logEvent(text, unit.networkName, false)
        }
        // A bid that arrives with no task running is handled at once: the list is re-sorted, this
        // unit's price becomes the floor, and bidItems[0] is attached, which may be a different
        // item than this unit.
        when (val task = task) {
            // Without task resolve winner right away
            null -> {
                bidItems.sortWith(this)
                // Apply unit price as request floor
                controller?.also { controller ->
                    controller.applyRequestFloor(unit.price, false)
                    controller.attachAgent(bidItems[0])
                    controller.resolveWinner()
                }
            }
            else -> task.onUnitBid(unit)
        }
    }

    @WorkerThread
    fun notifyLossAll(clearingPrice: Double) {
        // Passing no winner means every active item receives the loss notice, with reason code
        // 103.
        sendLossNotices(null, clearingPrice, 103)
    }

    @WorkerThread
    private fun sendLossNotices(winner: BidItem?, clearingPrice: Double, reason: Int) {
        // Inactive items are skipped, and an exception from one loser is logged without stopping
        // notices to the rest.
        for (loser in bidItems) {
            if (loser != winner) {
                try {
                    if (loser.isActive) {
                        logEvent(
                            "Send Loss notice, clearing price: $clearingPrice",
                            loser.networkName, true
                        )
                        loser.sendLoss(reason, clearingPrice)
                    }
                } catch (ex: Throwable) {
                    logNetworkError("Send Loss notice failed: $ex", loser.networkName)
                }
            }
        }
    }

    @WorkerThread
    fun sendWinNotice(winner: BidItem, clearingPrice: Double) {
        // Resolve clearing price from other networks
        var clearingPrice = clearingPrice
        // Raises the clearing price to the highest other price that is strictly below the
        // winner's. For example, with a winner at 2.0, others at 1.5 and 0.5, and 0.0 passed in,
        // the clearing price becomes 1.5. Prices at or above the winner's are ignored.
        for (unit in bidItems) {
            if (unit != winner && clearingPrice < unit.price && unit.price < winner.price) {
                clearingPrice = unit.price
            }
        }
        // Fallback clearing price is 80% of winner price
        if (clearingPrice < 0.0001)
            // With a winner at 2.0 and no lower bids, the clearing price becomes 1.6.
            clearingPrice = winner.price * 0.8
        logEvent("Send Win notice, clearing price: $clearingPrice", winner.networkName, true)
        // Content loading starts whether the win notice succeeds or fails.
        winner.sendWin(clearingPrice, object : BidListener {

            override fun onBidError(error: BidError) {
                logNetworkError(
                    "Win notice failed: ${error.message} Code: ${error.code}",
                    winner.networkName
                )
                error.content?.also {
                    logEvent("Content: $it", winner.networkName, false)
                }
                loadContentFor(winner)
            }

            override fun onBidResponse(response: JSONObject) {
                logEvent("Win notice complete", winner.networkName, true)
                loadContentFor(winner)
            }
        })
    }

    @WorkerThread
    private fun loadContentFor(unit: BidItem) {
        val controller = controller ?: run {
            logEvent("Load ad content called but manager detached")
            return
        }
        try {
            // Reuses the item's agent or creates one. It binds the agent to the item and registers
            // this manager as listener, so onLoaded and onFailed arrive here.
            val agent = (unit.agent ?: unit.createAgent()).also {
                unit.bindAgent(it, this)
                it.setMediationListener(this)
            }
            when {
                // While the agent is already loading, nothing more is done and the listener
                // callback is awaited.
                agent.state == RetryController.STATE_LOADING -> logEvent(
                    "Ad content in loading state", unit.networkName, true
                )
                agent.isReady() -> {
                    logEvent("Ad content already loaded", unit.networkName, true)
                    onLoaded(agent)
                }
                else -> {
                    logEvent("Begin load Ad content", unit.networkName, true)
                    // Hands the agent to the timer with 5, which keeps isRequestAllowed false
                    // until onLoaded, onFailed or the catch block cancels it.
                    timer.schedule(agent, 5)
                }
            }
        } catch (ex: Throwable) {
            // On any exception the item gets a retry via scheduleRetry(360_000L, 3). It is then
            // re-sorted behind ready items and reattached, and the controller requests again.
            logNetworkError("Load content failed: $ex", unit.networkName)
            timer.cancel()
            unit.scheduleRetry(360_000L, 3)
            bidItems.sortWith(this)
            controller.attachAgent(unit)
            controller.performRequest()
        }
    }

    @WorkerThread
    override fun onFailed(agent: MediationAdBase) {
        logEvent(
            "Winner content failed to load: ${agent.getLoadError()}",
            agent.getNetworkName(), false
        )
        timer.cancel()
        // Detached first, so a late callback from this agent no longer reaches the manager.
        agent.setMediationListener(null)
        val controller = controller ?: return
        val unit = findUnitByAgent(agent)
        unit?.also {
            // An agent in the failed state hands its listener to the item and the item is
            // reactivated; any other state schedules a retry instead.
            if (agent.state == RetryController.STATE_FAILED) {
                agent.setMediationListener(it)
                it.activate()
            } else unit.scheduleRetry(360_000L, 3)
        }
        // Append network without bid result to end of networks
        bidItems.sortWith(this);
        unit?.also { controller.attachAgent(it) }
        controller.performRequest()
    }

    @WorkerThread
    override fun onLoaded(agent: MediationAdBase) {
        logEvent("Winner content loaded", agent.getNetworkName(), false)
        // Cancelling the timer allows new auctions again; the winner's own price is used as the
        // clearing price for the loss notices, with reason 102.
        timer.cancel()
        agent.setMediationListener(null)
        val controller = controller ?: return
        val unit = findUnitByAgent(agent)
        unit?.also { sendLossNotices(it, it.price, 102) }
        controller.stopRetry()
    }

    fun updateUnit(unit: BidItem) {
        controller?.attachAgent(unit)
    }

    /**
     * Rebinds any existing agent to this manager, then resets the item and clears its agent, so
     * the next content load goes through createAgent.
     */
    fun releaseUnit(unit: BidItem) {
        val agent = unit.agent
        agent?.also { unit.bindAgent(it, this) }
        unit.reset()
        unit.agent = null
    }
}
