/*
 * Coordinates showing fullscreen ads, with a single active instance kept process-wide in the
 * companion's currentAd. tryShow makes this instance current, registers it as the agent's content
 * listener and starts an asynchronous show. The agent then reports back through onCompleted,
 * onAdClosed or onShowFailed; each is ignored unless this instance is still current and not
 * finished. Closing or failing clears currentAd and runs the shared pending actions. A failure
 * hands the agent back to the controller and asks it to show again with the same callback.
 */
package com.cleversolutions.internal.content

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.internal.AdsPriceFormatter
import com.cleversolutions.internal.CallbackDispatcher
import com.cleversolutions.internal.mediation.AdRequestManager
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.lastpagead.LastPageFullscreenAd

class FullscreenAd internal constructor(
    controller: AdRequestManager,
    callback: AdCallback?
) : AdContent(controller, callback) {

    companion object {

        /**
         * A HashSet, so adding the same Runnable twice runs it once; run order is not defined, and
         * the set is emptied after each run.
         */
        private val pendingActions = HashSet<Runnable>()

        /**
         * A new tryShow replaces this, after which events for the previous instance fail the this
         * != currentAd check.
         */
        private var currentAd: FullscreenAd? = null

        fun hasActiveAd(): Boolean {
            return currentAd != null
        }

        fun getActiveAgentId(): String? {
            val activeAgent = currentAd?.activeAgent ?: return null
            return activeAgent.getInstanceId()
        }

        fun addPendingAction(action: Runnable) {
            pendingActions.add(action)
        }

        fun runPendingActions() {
            if (pendingActions.isNotEmpty()) {
                pendingActions.forEach { action ->
                    try {
                        action.run()
                    } catch (ex: Throwable) {
                        Log.e("CAS", "Catch Resume action after ad closes:${ex.javaClass.name}", ex)
                    }
                }
                pendingActions.clear()
            }
        }
    }

    private var activeAgent: MediationAdBase? = null

    @WorkerThread
    override fun onShowFailed(agent: MediationAdBase, error: String) {
        // Handles only the first failure of the current instance; finished and the cleared
        // currentAd block repeats.
        if (finished || this != currentAd) return
        finished = true
        currentAd = null
        activeAgent = null
        agent.setContentListener(null)
        agent.logError("Show failed: $error")
        // For this agent type no retry follows: the user gets showError(0), and pending actions
        // run at once.
        if (agent is LastPageFullscreenAd) {
            showError(0)
            runPendingActions()
            return
        }
        if (error.isNotEmpty()) {
            logEvent("Fail:$error", agent, false)
        }
        // The agent records the error, is disposed and is handed back to the controller.
        // controller.show then tries again with the same user callback.
        agent.setLoadError(error)
        agent.scheduleRetry(-1, 3)
        agent.disposeSafely()
        controller.attachAgent(agent)
        controller.show(null, callback, false)
    }

    override fun onAdClosed(agent: MediationAdBase) {
        // Ignore events from an ad that is no longer the active one.
        if (finished || this != currentAd) return
        finished = true
        currentAd = null
        activeAgent = null

        agent.setContentListener(null)
        agent.logInfo("Closed")
        logEvent("Closed", agent, false)

        // 2: closed, 6: complete then closed
        val callbackCode = if (controller.adType == AdType.Interstitial) {
            MediationManager.lastInterstitialTime.set(System.currentTimeMillis())
            // onCompleted ignores non-rewarded ads, so on the paths shown, completed is still
            // false here for an interstitial, which therefore closes with code 6.
            if (completed) {
                2
            } else {
                completed = true
                6
            }
        } else {
            // Other types close with code 2; a rewarded ad sends onComplete only if onCompleted
            // arrived earlier.
            CallbackDispatcher.dispatcher.onAdClosed()
            2
        }
        // Pending actions and the retry request run here, while the user's onClosed is only posted
        // to the main thread and runs later.
        runPendingActions()
        controller.retryRequest()
        postCallback(callbackCode, "")
    }

    /**
     * Makes sure onComplete is posted at most once per instance.
     */
    private var completed = false

    override fun onCompleted(agent: MediationAdBase) {
        if (finished || completed || this != currentAd
            || controller.adType != AdType.Rewarded
        ) return
        completed = true
        agent.logInfo("Completed")
        postCallback(1, "")
    }

    fun showError(code: Int) {
        // Marks this instance finished but leaves currentAd unchanged.
        finished = true
        postCallback(3, AdsPriceFormatter.getErrorMessage(code))
    }

    @WorkerThread
    fun tryShow(agent: MediationAdBase) {
        // currentAd is set before the listener is registered and the show starts, so the agent's
        // first events already pass the currentAd check.
        currentAd = this
        agent.logInfo("Try show")
        agent.setContentListener(this)
        activeAgent = agent
        handleTryShow(agent)
        agent.showAsync()
    }
}
