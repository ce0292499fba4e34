/*
 * Runs one mediation waterfall for a single ad type. It walks the configured networks in slot
 * order, creates agents lazily and starts at most one load at a time, with a timeout watching that
 * load. The cursor agentIndex moves forward in run. The callbacks onFailed, onLoaded and onWrapper
 * either re-enter run or end the pass. setController starts a pass: it resets the cursor only when
 * the previous pass has finished, then posts run to the worker. Each finished pass lowers priority
 * and restarts, until priority reaches zero and the controller resolves the winner; the controller
 * is held weakly, so most steps return early once it is gone.
 */
package com.cleversolutions.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.AdWrapperListener
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.ads.mediation.NotFoundIDException
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.ErrorAgent
import com.cleversolutions.internal.Logger
import org.json.JSONException
import java.lang.ref.WeakReference

internal class WaterfallRequest(
    val adType: AdType,
    val netData: List<NetworkConfig>,
    private var priority: Int,
    private var controller: WeakReference<AdRequestManager>
) : Runnable,
    AdWrapperListener,
    MediationLogger,
    MediationCallback {

    /**
     * One slot per netData entry. A null slot means no agent has been created yet; createAgent or
     * an ErrorAgent fills it.
     */
    val agents = arrayOfNulls<MediationAdBase>(netData.size)
    /**
     * Starting at netData.size makes the request count as finished until setController resets the
     * cursor to 0.
     */
    private var agentIndex = netData.size
    private val timeout = UnitTimeoutTask()
    /**
     * Keyed by network name, so only one agent per network loads at a time.
     */
    private val activeAgents = mutableMapOf<String, MediationAdBase>()

    val isFinished: Boolean
        get() = agentIndex >= agents.size

    val hasPriority: Boolean
        get() = priority > 0

    override val context: Context?
        get() = getController()?.contextRef?.get()

    fun setController(controller: AdRequestManager) {
        this.controller = WeakReference(controller)
        // A finished pass restarts from slot 0. A pass still in progress is only re-posted, after
        // a ready agent's eCPM is passed to applyRequestFloor without force.
        if (isFinished) {
            agentIndex = 0
            log("Begin request with priority $priority")
        } else {
            getReadyAgent()?.let {
                controller.applyRequestFloor(it.getEcpm(), force = false)
            }
        }
        CallScheduler.postWorker(this)
    }

    @WorkerThread
    override fun run() {
        val controller = getController() ?: return
        // If the scheduler declines, the pass stops here and the cursor stays put for a later run.
        if (!CallScheduler.dispatchBackground(this)) {
            log("Request was postponed.", true)
            return
        }
        while (agentIndex < agents.size) {
            val config = netData[agentIndex]
            // Slots below the current priority level are skipped. With priority 2, levels 0 and 1
            // are passed over; the next pass, at priority 1, includes level 1.
            if (config.level < priority) {
                agentIndex++
                continue
            }
            var agent = agents[agentIndex]
            if (agent == null) {
                // A missing adapter gets an ErrorAgent in its slot. The local agent stays null, so
                // the cursor simply advances.
                val network = MediationManager.getNetwork(config.name)
                if (network == null) {
                    val errorAgent = ErrorAgent(agentIndex, 5, "Adapter not found")
                    errorAgent.init(adType, this@WaterfallRequest, -1.0, config)
                    agents[agentIndex] = errorAgent
                    reportAd(errorAgent)
                } else {
                    // States 1 and 2 wait for network init and end the run; onWrapper later
                    // resumes at the same slot. Only state 0 creates an agent, and any other state
                    // leaves the slot empty and advances.
                    when (network.state) {
                        1 -> {
                            network.subscribeOnInit(this)
                            network.initialize()
                            return
                        }
                        2 -> {
                            network.subscribeOnInit(this)
                            return
                        }
                        0 -> {
                            agent = createAgent(agentIndex, network, config)
                        }
                    }
                }
            }
            if (agent != null && agent !is ErrorAgent) {
                // Example: with a floor of 2.0, an agent at 1.5 ends the whole pass, including all
                // later slots; a floor of 0 disables the check.
                val floor: Double = controller.requestFloor
                // Skip request if floor ECPM higher than provider ECPM
                if (floor > .0 && agent.getEcpm() < floor) {
                    log("Skipped with floor $floor")
                    skipRemaining()
                    break
                }

                // Try start request
                if (tryStartRequest(agent))
                    // True means a load is running or the ad is already ready, so the pass waits
                    // for onLoaded or onFailed instead of advancing.
                    return
            }
            agentIndex++
        }
        // Reached when the cursor runs past the end or the floor check skips the rest.
        finishRequest(controller)
    }

    override fun reportAd(agent: MediationAdBase) {
        val controller = getController() ?: return
        controller.attachAgent(agent)
        // Only states 7 and 8 make the controller perform a request after attaching.
        if (agent.state == 7 || agent.state == 8) {
            controller.performRequest()
        }
    }

    override fun onFailed(agent: MediationAdBase) {
        removeActive(agent)
        // Only the agent the timeout is watching moves the cursor; a failure from any other agent
        // leaves the pass where it is.
        if (timeout.isScheduledFor(agent)) {
            timeout.cancel()
            // Moves to the next slot and resumes the pass on the current thread.
            agentIndex++
            run()
        }
    }

    override fun onLoaded(agent: MediationAdBase) {
        removeActive(agent)
        if (timeout.isScheduledFor(agent)) {
            timeout.cancel()
        }
        val controller = getController() ?: return
        // Raises the floor to the loaded agent's value unconditionally, so cheaper agents are
        // skipped in later passes.
        controller.applyRequestFloor(agent.getEcpm(), force = true)
        // A load at or behind the cursor ends this pass at once; a late load from an agent
        // the cursor already passed only stops the controller's retry.
        if (agentIndex < agents.size && agentIndex >= agent.waterfallIndex) {
            // Example: with the cursor at 3, a load from slot 1 ends the pass, while a load from
            // slot 5 only calls stopRetry; a pass that has already finished also goes to
            // stopRetry.
            skipRemaining()
            finishRequest(controller)
        } else {
            controller.stopRetry()
        }
    }

    override fun onWrapper(wrapper: MediationNetwork) {
        // Resumes after a network finishes initializing; the cursor was not moved, so the waiting
        // slot is tried again.
        run()
    }

    @WorkerThread
    private fun finishRequest(controller: AdRequestManager) {
        logWaterfall()
        // The pass is over at this point, so setController sees isFinished and restarts from slot
        // 0. Example: priority 1 becomes 0 and one more pass runs; at 0 the winner is resolved.
        if (hasPriority) {
            priority--
            if (getReadyAgent() != null)
                controller.stopRetry()
            setController(controller)
        } else {
            controller.resolveWinner()
        }
    }

    override fun logEvent(message: String) {
        Logger.w(formatLog(message))
    }

    override fun log(message: String, verbose: Boolean) {
        // Verbose messages are logged only in debug mode. Non-verbose messages are logged in debug
        // mode and always notify the manager of an adapter state change.
        if (MediationManager.isDebug) {
            val fullLog = formatLog(message)
            if (verbose) {
                Log.v("CAS", fullLog)
                return
            }
            Log.d("CAS", fullLog)
        } else if (verbose) {
            return
        }
        MediationManager.setAdapterStateChanged()
    }

    /**
     * Builds a fresh agent for the given slot through createAgent, which overwrites that slot; an
     * out-of-range index is logged and ignored.
     */
    fun tryFreeAgent(agent: MediationAdBase) {
        val index: Int = agent.waterfallIndex
        if (index <= -1 || index >= netData.size) {
            logEvent("Try Free agent with invalid index: $index")
            return
        }
        val config = netData[index]
        val network = MediationManager.getNetwork(config.name)
        if (network != null) {
            createAgent(index, network, config)
        } else {
            logEvent("Try Free agent but Network Adapter not found.")
        }
    }

    /* Helpers */

    @WorkerThread
    private fun tryStartRequest(agent: MediationAdBase): Boolean {
        // False lets run advance to the next slot; true keeps the pass waiting on this agent.
        val state: Int = agent.state
        if (state == RetryController.STATE_LOADING) {
            return true
        }
        if (!agent.canLoad()) {
            return false
        }
        try {
            // An agent whose content listener is still set is refused a new load and reported with
            // an error.
            if (agent.getContentListener() != null) {
                agent.setLoadError("Agent still visible")
                reportAd(agent)
                return false
            }
            // An agent that is already ready is reported as loaded at once, without a network
            // request.
            if (agent.isReady()) {
                agent.onAdLoaded()
                return true
            }
            // A second agent of the same network is rejected while another one is loading.
            val current = activeAgents[netData[agent.waterfallIndex].name]
            if (current != null && current != agent) {
                agent.setLoadError("Another is already processed")
                reportAd(agent)
                return false
            }
            agent.setLoadError(null)
            agent.logToManager("Begin request", true)
            activeAgents[netData[agent.waterfallIndex].name] = agent
            // The timeout now watches this agent, so only its callbacks move the cursor.
            timeout.schedule(agent, 5)
            reportAd(agent)
            return true
        } catch (e: Throwable) {
            Logger.e(adType.name + "\t[" + agent.getInstanceId() + "] request error: ", e)
            agent.setLoadError(e.toString())
            agent.scheduleRetry(120000L, 3)
            agent.disposeSafely()
            removeActive(agent)
            reportAd(agent)
            return false
        }
    }

    @WorkerThread
    private fun createAgent(
        index: Int,
        network: MediationNetwork,
        netConfig: NetworkConfig
    ): MediationAdBase? {
        // An ActivityNotFoundException leaves the agent null, so its slot stays empty and a later
        // pass tries again. Any other error yields an ErrorAgent with code 6.
        var agent: MediationAdBase? = null
        try {
            agent = when (adType) {
                AdType.Banner -> createBanner(network, netConfig)
                AdType.Interstitial -> network.initInterstitial(netConfig)
                AdType.Rewarded -> network.initRewarded(netConfig)
                else -> throw NoWhenBranchMatchedException()
            }
            // waterfallIndex ties the agent back to its netData slot; removeActive and tryFreeAgent
            // index by it.
            agent.waterfallIndex = index
            agent.setMediationListener(this)
            agent.logToManager("Agent created", true)
        } catch (e: ActivityNotFoundException) {
            log("${netConfig.name} Init Agent delayed: $e")
        } catch (t: Throwable) {
            logEvent("${netConfig.name} Invalid configuration: ${t.localizedMessage}")
            agent = ErrorAgent(index, 6, t.localizedMessage).apply {
                setErrorCode(6)
            }
        }
        // The slot is written even when null.
        agents[index] = agent
        if (agent != null) {
            // The settings eCPM is -1.0 when it cannot be found.
            agent.init(adType, this, getEcpm(netConfig), netConfig)
            reportAd(agent)
        }
        return agent
    }

    @WorkerThread
    @Throws(NotFoundIDException::class, JSONException::class)
    private fun createBanner(
        network: MediationNetwork,
        netConfig: NetworkConfig
    ): BannerAdBase {
        // For banners the controller must be a BannerQueueManager. A missing or other controller
        // throws here, and createAgent turns that into an ErrorAgent.
        val manager = getController()!! as BannerQueueManager
        // The sized init is tried first, then the unsized one. If the fallback throws
        // NoWhenBranchMatchedException, the first error is rethrown; any other fallback error
        // propagates.
        val banner: BannerAdBase = try {
            network.initBanner(netConfig, manager.adSize)
        } catch (t: Throwable) {
            try {
                network.initBanner(netConfig)
            } catch (e: NoWhenBranchMatchedException) {
                throw t
            }
        }
        banner.setSizeProvider(manager.adSize)
        banner.isSizeSupported()
        return banner
    }

    @WorkerThread
    private fun getEcpm(network: NetworkConfig): Double {
        val controller = getController() ?: return -1.0
        val data: AdsSettingsData = controller.owner?.getSettings() ?: return -1.0
        val ecpmList: FloatArray = when (adType) {
            AdType.Banner -> data.bEcpm
            AdType.Interstitial -> data.iEcpm
            AdType.Rewarded -> data.rEcpm
            else -> return -1.0
        }
        if (ecpmList.isNotEmpty()) {
            val index: Int = data.providers.indexOf(network)
            if (index > -1 && index < ecpmList.size) {
                return ecpmList[index].toDouble()
            }
        }
        return -1.0
    }

    @WorkerThread
    private fun removeActive(agent: MediationAdBase) {
        // The entry is removed only if this agent owns it, so a rejected duplicate cannot free the
        // active agent's slot.
        if (activeAgents.isNotEmpty()) {
            val network: String = netData[agent.waterfallIndex].name
            if (activeAgents[network] == agent) {
                activeAgents.remove(network)
            }
        }
    }

    /**
     * Returns the first eCPM below the floor in slot order. Empty slots use the settings eCPM, and
     * only when it is positive. Example: floor 3.0 with agents at 4.0 and 2.5 returns 2.5; -5.0
     * means none was found.
     */
    fun getFloorEcpm(floor: Double): Double {
        for ((index, agent) in agents.withIndex()) {
            if (agent != null) {
                // State 3 agents are skipped
                if (agent.state != 3) {
                    val ecpm: Double = agent.getEcpm()
                    if (ecpm < floor) {
                        return ecpm
                    }
                }
            } else if (index < netData.size) {
                val ecpm = getEcpm(netData[index])
                if (ecpm > 0.0 && ecpm < floor) {
                    return ecpm
                }
            }
        }
        return -5.0
    }

    /**
     * Returns the first ready agent in slot order; while offline, agents not allowed without a
     * connection are passed over.
     */
    fun getReadyAgent(): MediationAdBase? {
        // Select the first Ready Ad in queue;
        val hasNetwork = CallScheduler.isNetworkAvailable
        for (agent in agents) {
            if (agent != null && agent.isReady()) {
                if (!hasNetwork && !agent.isAllowed()) {
                    agent.logInfo("Ready but show are not allowed without network connection")
                    continue
                }
                return agent
            }
        }
        return null
    }

    fun getController(): AdRequestManager? {
        return controller.get()
    }

    private fun skipRemaining() {
        // Moving the cursor to the end makes isFinished true and stops run's loop.
        agentIndex = agents.size
    }

    private fun logWaterfall() {
        if (!MediationManager.isDebug) return
        val controller = getController() ?: return
        if (this.agents.isEmpty()) return
        // Example output: ".+-" means an empty slot, a ready agent and an agent in state 3.
        val builder = StringBuilder(controller.adTypeName + " Waterfall:")
        for (agent in this.agents) {
            // One symbol per agent state
            builder.append(
                if (agent == null) '.'
                else when (agent.state) {
                    0 -> if (agent.isReady()) '+' else '*'
                    1, 6 -> '_'
                    2 -> '~'
                    7, 8 -> '>'
                    3 -> '-'
                    4 -> 'T'
                    else -> '?'
                }
            )
        }
        Logger.v(builder.toString())
    }

    private fun formatLog(message: String): String {
        // "Detached" is used once the controller has been released.
        return (getController()?.adTypeName ?: "Detached") + " Waterfall | " + message
    }
}
