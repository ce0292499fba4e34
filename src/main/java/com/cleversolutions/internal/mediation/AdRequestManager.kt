/*
 * Coordinates loading of one ad type across bidding and waterfall networks, and picks which loaded
 * ad to show. The constructor turns the remote provider indices into a bidding list and a
 * waterfall list, leaving out of the waterfall any network that already bids. It hands both lists
 * to BidManager and WaterfallRequest, which hold only a weak reference back. performRequest starts
 * both sides, and resolveWinner compares their eCPMs once both are done. A small integer state,
 * shared by notifyLoaded, finishWithError, resetState, onNoFill and performRequest, limits how
 * often load and failure callbacks reach the owner's listeners, and failures schedule a delayed
 * retry when auto requests are allowed.
 */
package com.cleversolutions.internal.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.basement.Job
import com.cleversolutions.internal.AdsPriceFormatter
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.LogDev
import com.cleversolutions.internal.bidding.BidManager
import com.cleversolutions.internal.content.FullscreenAd
import com.cleversolutions.lastpagead.LastPageFullscreenAd
import java.lang.ref.WeakReference

/**
 * Values of state: M_INIT is a fresh cycle, M_LOADED means the load callback was sent,
 * M_FAILED_ALL_TIME means a failure was sent, M_FAILED_NO_RETRY is a no-fill with auto requests
 * off, and M_PENDING_INIT is a request deferred because no networks were prepared.
 */
private const val M_INIT = 0
private const val M_LOADED = 1
private const val M_FAILED_ALL_TIME = 2
private const val M_FAILED_NO_RETRY = 3
private const val M_PENDING_INIT = 4

internal open class AdRequestManager(
    val adType: AdType,
    remoteData: AdsSettingsData,
    waterfallData: IntArray,
    adSize: AdSize?
) {
    private var state = M_INIT
    /**
     * Delayed retry scheduled by finishWithError; performRequest and stopRetry cancel it, so at
     * most one retry is queued.
     */
    private var pendingTask: Job? = null

    open val adTypeName: String
        get() = adType.name
    val owner: MediationController?
        get() = ownerRef?.get()

    /**
     * Highest eCPM passed to applyRequestFloor; performRequest and resolveWinner reset it to 0.
     */
    var requestFloor: Double = 0.0
        private set
    /**
     * Weak, so owner can turn null; most methods return early or do nothing when it has.
     */
    @JvmField
    var ownerRef: WeakReference<MediationController>? = null
    /**
     * Starts empty and is replaced by the Activity given to show, which is reused when a rewarded
     * show falls back to interstitial.
     */
    var contextRef: WeakReference<Context> = WeakReference<Context>(null)

    val biddingController: BidManager
    val waterfallController: WaterfallRequest
    /**
     * Only interstitials cool down. Example: interval 30 s and last interstitial at 100000 ms
     * gives cooldown until now passes 130000 ms.
     */
    private val isInCooldown: Boolean
        get() {
            if (adType != AdType.Interstitial) return false
            val interval = CAS.settings.interstitialInterval
            return interval > 0
                    && interval * 1000L + MediationManager.lastInterstitialTime.get() > System.currentTimeMillis()
        }

    init {
        var maxPriority = 0
        val providers: Array<NetworkConfig?> = remoteData.providers
        val logName = if (adSize == null) adType.name else adType.name + adSize

        // Add Bidding ad networks
        val biddingList = ArrayList<BidItem>()
        // Each index points into providers; out-of-range, null, already-bidding, unknown and
        // state-5 entries are skipped.
        if (remoteData.actual) for (index in waterfallData) {
            if (index > providers.lastIndex) {
                // Invalid provider index
                continue
            }
            val providerConfig = providers[index] ?: continue
            if (containsNetwork(biddingList, providerConfig.name)) continue
            val agentFactory = MediationManager.getNetwork(providerConfig.name) ?: continue
            if (agentFactory.state == 5) continue
            try {
                // A null result or any exception leaves the network out of biddingList, so the
                // second loop can still add it to the waterfall.
                val bidItem = agentFactory.initBidding(adType.toFlag(), providerConfig, adSize)
                if (bidItem != null) biddingList.add(bidItem)
            } catch (e: NotImplementedError) {
                if (MediationManager.isDebug) {
                    Log.d("CAS", logName + " [" + providerConfig.name + "] Bidding not implemented")
                }
            } catch (e: Throwable) {
                Log.e("CAS", logName + " [" + providerConfig.name + "] " + e)
            }
        }

        // Add Waterfall ad networks
        val waterfallList = ArrayList<NetworkConfig>()
        // The whole body sits in try, so one failing provider only drops that entry; the order of
        // waterfallData is kept.
        if (remoteData.actual) for (index in waterfallData) {
            try {
                if (index > providers.lastIndex) {
                    // Invalid provider index
                    continue
                }
                val providerConfig = providers[index] ?: continue
                if (containsNetwork(biddingList, providerConfig.name)) continue
                val agentFactory = MediationManager.getNetwork(providerConfig.name) ?: continue
                // validateBeforeInit runs before the state-5 check below, so that check sees any
                // state it sets.
                if (agentFactory.state == 1) {
                    // Validate network before use in adapter
                    agentFactory.validateBeforeInit()
                }
                if (agentFactory.state == 5) continue
                // Tracks the highest level among accepted waterfall configs, used for
                // filterPriority.
                if (providerConfig.level > maxPriority) maxPriority = providerConfig.level
                waterfallList.add(providerConfig)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch $logName:${e.javaClass.name}", e)
            }
        }

        // Max Priority filters the Waterfall only for long lists
        // and only if AdMob is not in Bidding:
        val filterPriority = if (waterfallData.size >= 8
            && !containsNetwork(biddingList, "AdMob")
        ) maxPriority else 0

        // Prepare Bid Manager and Waterfall Request classes
        val thisRefObject = WeakReference(this)
        // Both controllers share one weak reference, so neither keeps this manager alive.
        this.biddingController = BidManager(adType, biddingList, thisRefObject)
        // filterPriority is maxPriority only for 8 or more indices with no AdMob bidder. For
        // example, 10 indices with a top level of 3 give 3; 5 indices give 0.
        this.waterfallController = WaterfallRequest(
            adType, waterfallList, filterPriority, thisRefObject
        )

        // Log count of initialized networks
        if (biddingController.bidItems.isEmpty() && waterfallList.isEmpty()) {
            if (MediationManager.isDebug) {
                Log.d("CAS", "$logName Prepare plug")
            }
        } else {
            val message = (logName + " Init Bidding[" + biddingController.bidItems.size.toString()
                    + "] and Waterfall["
                    + waterfallList.size.toString() + "] networks")
            if (MediationManager.isDebug) {
                Log.d("CAS", message)
            }
        }
    }

    private fun notifyLoaded() {
        // A ready ad is dispatched only once per attempt; repeated calls are ignored until resetState
        // or a new request changes the state.
        if (state == M_LOADED || state == M_FAILED_NO_RETRY) return
        // The state changes even when owner is already gone and nothing is dispatched.
        state = M_LOADED
        owner?.loadCallbacks?.dispatch { it.onAdLoaded(adType) }
    }

    /**
     * AppLovin and Fyber are looked up only under the bidder names MAX and FairBid; all other
     * names must match exactly.
     */
    private fun containsNetwork(biddingList: ArrayList<BidItem>, name: String): Boolean {
        if (name == "AppLovin") return containsNetwork(biddingList, "MAX")
        if (name == "Fyber") return containsNetwork(biddingList, "FairBid")
        for (item in biddingList) {
            if (item.networkName == name) return true
        }
        return false
    }

    fun resetState() {
        // M_PENDING_INIT survives a reset, so performRequest can still tell that a pending
        // request was already deferred once.
        if (state == M_PENDING_INIT) return
        state = M_INIT
    }

    /**
     * Re-checks the auto-request setting when the scheduled retry fires, so a change since
     * scheduling is respected.
     */
    open fun retryRequest()
    {
        if (AdsPriceFormatter.isAutoRequestAllowed(CAS.settings)) {
            performRequest()
        }
    }

    @WorkerThread
    fun resolveWinner() {
        // Until both sides are done, this returns after only a debug log, leaving the floor and
        // state untouched.
        if (!biddingController.isRequestAllowed()) {
            logMessage("Wait of Bidding request")
            return
        }
        if (!waterfallController.isFinished) {
            logMessage("Wait of Waterfall request")
            return
        }
        requestFloor = 0.0
        val biddingUnit = biddingController.findAvailableUnit()
        val waterfallAgent = waterfallController.getReadyAgent()
        // -1.0 stands for no bid, so it never beats a waterfall price below.
        val biddingECPM = biddingUnit?.getEcpm() ?: -1.0
        if (waterfallAgent == null) {
            if (biddingUnit == null) {
                // Bidding and Waterfall No Fill
                logMessage("Bidding and Waterfall No Fill")
                // Reports the highest waterfall error code, so agents with codes 2 and 6 give 6;
                // with no agents, code 3 is used.
                var bestCode = -1
                for (agent in waterfallController.agents) {
                    if (agent == null) continue
                    if (bestCode < agent.getErrorCode()) bestCode = agent.getErrorCode()
                }
                if (bestCode < 0) finishWithError(3)
                else finishWithError(bestCode)
                return
            }
            // Bidding only to win
            logMessage("Bidding wins with price " + AdsPriceFormatter.formatPrice(biddingECPM))
            // With no waterfall result, the bid wins against a floor that getFloorEcpm derives
            // from the bid price.
            biddingController.sendWinNotice(biddingUnit, waterfallController.getFloorEcpm(biddingECPM))
            return
        }
        val waterfallECPM = waterfallAgent.getEcpm()
        // Bidding wins only with a positive price strictly above the waterfall; a tie goes to the
        // waterfall.
        if (biddingECPM > 0 && waterfallECPM < biddingECPM) {
            logMessage("Bidding wins with price " + AdsPriceFormatter.formatPrice(biddingECPM)
                    + ", Waterfall " + AdsPriceFormatter.formatPrice(waterfallECPM))
            val dif = biddingECPM - waterfallECPM
            // Charged price is the waterfall price plus 10% of the gap: a bid of 5.0 against 3.0
            // sends 3.2.
            biddingController.sendWinNotice(biddingUnit!!, waterfallECPM + dif * 0.1)
            return
        }
        // Waterfall wins
        if (biddingUnit == null) {
            logMessage("Waterfall wins with price " + AdsPriceFormatter.formatPrice(waterfallECPM))
        } else logMessage("Waterfall wins with price " + AdsPriceFormatter.formatPrice(waterfallECPM)
                + ", Bidding " + AdsPriceFormatter.formatPrice(biddingUnit.getEcpm()))
        // Every bidder is told it lost at the waterfall price; stopRetry then cancels any retry
        // and sends the load callback.
        biddingController.notifyLossAll(waterfallECPM)
        stopRetry()
    }

    /**
     * A bid unit wins only if its price is strictly higher. If it has no agent and createAgent
     * returns null, the waterfall agent is used instead. create=true frees the waterfall agent for
     * the next request; show passes false.
     */
    fun pollReadyAd(create: Boolean): MediationAdBase? {
        val waterfallAgent = waterfallController.getReadyAgent()
        val readyUnit = biddingController.getReadyUnit()
        if (readyUnit != null) {
            if (waterfallAgent == null || readyUnit.getEcpm() > waterfallAgent.getEcpm()) {
                val createdFromBid = readyUnit.agent ?: readyUnit.createAgent()
                if (createdFromBid != null) {
                    // The unit is released once its agent is handed out.
                    biddingController.releaseUnit(readyUnit)
                    return createdFromBid
                }
            }
        }
        waterfallAgent?.let {
            // Free agent for future request.
            if (create) waterfallController.tryFreeAgent(it)
            return it
        }
        return null
    }

    fun applyRequestFloor(ecpm: Double, force: Boolean) {
        // The floor only ever rises during a request; force is not used here.
        if (requestFloor < ecpm) {
            requestFloor = ecpm
            logMessage("Apply request floor " + AdsPriceFormatter.formatPrice(ecpm))
        }
    }

    open fun finishWithError(errorCode: Int) {
        val owner = owner ?: return
        // With last-page content the failure becomes a load notification, because that content can
        // still be shown.
        if (owner.lastPageAdContent == null) {
            // Without last-page content the failure is dispatched only from M_INIT, or from a
            // request deferred before, so only the first error in a cycle reaches listeners.
            if (state == M_INIT || state == M_PENDING_INIT) {
                state = M_FAILED_ALL_TIME
                AdsPriceFormatter.setLastError(errorCode)
                owner.loadCallbacks.dispatch { it.onAdFailedToLoad(adType, AdError(errorCode)) }
            }
        } else notifyLoaded()

        // A retry is scheduled even after a failure was already dispatched, as long as any network
        // exists.
        if (AdsPriceFormatter.isAutoRequestAllowed(CAS.settings)
            && (waterfallController.agents.isNotEmpty() || biddingController.bidItems.isNotEmpty())
        ) {
            // Start RetryLoading
            val thisRefObject = WeakReference(this)
            pendingTask?.cancel()
            // The task holds only a weak reference, so a pending retry does not keep the manager
            // alive.
            pendingTask = CallScheduler.postWorkerDelayed(AdsPriceFormatter.getDefaultRetryDelay()) {
                thisRefObject.get()?.retryRequest()
            }
        }
    }

    fun canShow(checkState: Boolean, checkCooldown: Boolean): Boolean {
        val owner = owner ?: return false
        if (!owner.isAdTypeEnabled(adType)) return false

        // After a no-fill with auto requests off, checkState blocks showing until a new request
        // changes the state.
        if (checkState && state == M_FAILED_NO_RETRY
            && !AdsPriceFormatter.isAutoRequestAllowed(CAS.settings)
        ) {
            return false
        }

        // If manager ready - allow
        if (owner.lastPageAdContent != null || waterfallController.getReadyAgent() != null
            || biddingController.getReadyUnit() != null
        ) {
            // Ready content still respects the interstitial cooldown when checkCooldown is set.
            return !checkCooldown || !isInCooldown
        }

        // If ready Interstitial for show by other
        return adType == AdType.Rewarded && CAS.settings.allowInterstitialInsteadOfRewarded
                && owner.getRequestManager(AdType.Interstitial)?.canShow(true, false) == true
    }

    /**
     * Error 1001 is recorded in both branches.
     */
    fun onNoFill() {
        AdsPriceFormatter.setLastError(1001)
        if (!AdsPriceFormatter.isAutoRequestAllowed(CAS.settings)) {
            // This failure bypasses finishWithError, so no retry is scheduled.
            state = M_FAILED_NO_RETRY
            owner?.loadCallbacks?.dispatch { it.onAdFailedToLoad(adType, AdError(1001)) }
            return
        }
        // Resetting to M_INIT first lets a later finishWithError dispatch its failure.
        resetState()
        performRequest()
    }

    @WorkerThread
    open fun stopRetry() {
        pendingTask?.cancel()
        pendingTask = null
        notifyLoaded()
    }

    /**
     * Checks the state of the request argument, not of this manager: a deferred request is always
     * re-run.
     */
    open fun onManagerRequest(request: AdRequestManager) {
        if (request.state == M_PENDING_INIT
            || AdsPriceFormatter.isAutoRequestAllowed(CAS.settings)) {
            performRequest()
        }
    }

    fun performRequest() {
        // Cancelling first keeps a queued retry from repeating this request.
        pendingTask?.cancel()
        pendingTask = null
        val owner = owner ?: return
        if (!owner.isAdTypeEnabled(adType)) {
            logWarning("Request was rejected due to a disabled manager.")
            // The 1002 failure is dispatched once; repeated requests while disabled only log.
            if (state != M_FAILED_ALL_TIME) {
                state = M_FAILED_ALL_TIME
                AdsPriceFormatter.setLastError(1002)
                owner.loadCallbacks.dispatch { it.onAdFailedToLoad(adType, AdError(1002)) }
            }
            return
        }
        if (waterfallController.netData.isEmpty()
            && biddingController.bidItems.isEmpty()
        ) {
            // Trace with no networks outside test mode: the first call only defers; a second call
            // while still pending fails with 3. finishWithError sets M_FAILED_ALL_TIME, but the
            // assignment below sets M_PENDING_INIT again, so each later call fails too. Test mode
            // fails on the first call.
            if (owner.isTestMode()) {
                finishWithError(3)
            } else {
                if (state == M_PENDING_INIT) {
                    finishWithError(3)
                } else {
                    logMessage("The request is pending until the initialization is complete.")
                }
                state = M_PENDING_INIT
            }
            return
        }
        // The floor is cleared before bidding starts, so prices from the last cycle do not carry
        // over.
        requestFloor = 0.0
        biddingController.start(this)
        waterfallController.setController(this)
    }

    fun attachAgent(agent: Ad) {
        owner?.onStatusChanged(agent)
    }

    /**
     * Checks run in order: disabled 1002, cooldown 2001, another fullscreen ad active 2002, app
     * paused 2003; then a ready ad, the interstitial fallback, and last-page content.
     */
    @WorkerThread
    fun show(activity: Activity?, callback: AdCallback?, checkCooldown: Boolean) {
        if (activity != null) contextRef = WeakReference(activity)
        val fullscreen = FullscreenAd(this, callback)
        val owner = owner
        if (owner == null || !owner.isAdTypeEnabled(adType)) {
            fullscreen.showError(1002)
            return
        }
        if (checkCooldown && isInCooldown) {
            // Ad in Cooldown status
            fullscreen.showError(2001)
            return
        }
        if (FullscreenAd.hasActiveAd()) {
            fullscreen.showError(2002)
            LogDev.log(adType.name, "Displayed:" + FullscreenAd.getActiveAgentId())
            return
        }
        if (AdsSession.isAppPaused()) {
            fullscreen.showError(2003)
            LogDev.log(adType.name, "AppPaused")
            return
        }
        // false keeps the waterfall agent inside its controller.
        val readyAd = pollReadyAd(false)
        if (readyAd != null) {
            fullscreen.tryShow(readyAd)
            return
        }
        if (adType == AdType.Rewarded && CAS.settings.allowInterstitialInsteadOfRewarded) {
            if (owner.isAdTypeEnabled(AdType.Interstitial)) {
                owner.getRequestManager(AdType.Interstitial)?.let { handler ->
                    handler.show(contextRef.get() as? Activity, callback, false)
                    return
                }
            }
        }
        val content = owner.lastPageAdContent
        if (content == null) {
            logMessage("Show Failed. Ad are not ready to show.")
            FullscreenAd.runPendingActions()
            // With nothing to show, the error is 1001 on an available network and 2 otherwise.
            if (CallScheduler.isNetworkAvailable) {
                LogDev.log(adType.name, "NoFill")
                fullscreen.showError(1001)
            } else {
                LogDev.log(adType.name, "NoNet")
                fullscreen.showError(2)
            }
            return
        }
        fullscreen.tryShow(LastPageFullscreenAd(content, waterfallController))
    }

    fun logMessage(message: String) {
        // Log message for Debug only
        if (MediationManager.isDebug) {
            Log.d("CAS", "$adTypeName $message")
        }
    }

    /**
     * Unlike logMessage, this logs whether or not debug mode is on.
     */
    fun logWarning(message: String) {
        Log.w("CAS", "$adTypeName $message")
    }
}
