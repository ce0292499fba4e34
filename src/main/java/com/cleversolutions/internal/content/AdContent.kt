/*
 * Base class for ad content that routes a mediation agent's lifecycle events into statistics and
 * into the user's AdCallback. postCallback reads the callback at call time and posts the work to
 * the main thread through CallScheduler. There notifyCallback turns a numeric code into one or two
 * callback calls and logs any exception. Subclasses override onCompleted, onAdClosed and
 * onShowFailed, and use the shared finished flag to drop events that arrive too late.
 */
package com.cleversolutions.internal.content

import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.AdStatistics
import com.cleversolutions.internal.mediation.AdRequestManager
import com.cleversolutions.internal.mediation.MediationManager

abstract class AdContent internal constructor(
    internal val controller: AdRequestManager,
    var callback: AdCallback?
) {

    /**
     * Set by subclasses once their content reaches an end state; they check it to ignore later
     * agent events.
     */
    protected var finished = false

    // Callback codes: 0 clicked, 1 complete, 2 closed, 3 show failed,
    // 4 show failed then closed, 5 shown, 6 complete then closed.
    private fun notifyCallback(callback: AdCallback, what: Int, param: Any): Any = try {
        // Unknown codes do nothing. For codes 4 and 6, each nested call catches its own exception,
        // so onClosed still runs even if the first handler throws.
        when (what) {
            // A param of the wrong type throws ClassCastException, which is caught and logged
            // below.
            5 -> callback.onShown(param as Ad)
            0 -> callback.onClicked()
            3 -> callback.onShowFailed(param as String)
            2 -> callback.onClosed()
            1 -> callback.onComplete()
            4 -> {
                notifyCallback(callback, 3, param)
                notifyCallback(callback, 2, param)
            }
            6 -> {
                notifyCallback(callback, 1, param)
                notifyCallback(callback, 2, param)
            }
            else -> {}
        }
    } catch (ex: Throwable) {
        Log.e("CAS", "Catch Callback: $what:${ex.javaClass.name}", ex)
    }

    protected fun postCallback(what: Int, param: Any) {
        // The callback is captured now, so clearing it later (as destroy does) does not stop an
        // event that is already posted.
        val callback = callback ?: return
        CallScheduler.postMain { notifyCallback(callback, what, param) }
    }

    protected fun logEvent(eventName: String, agent: MediationAdBase, withCounter: Boolean) {
        // When tracking is skipped here, the counter is not touched either.
        if (MediationManager.secondProcessInitialized == true || agent.getInstanceId().isEmpty())
            return
        if (withCounter) {
            AdStatistics.incrementCounter(agent)
        }
        // With no owner, tracking stops here, but the counter was already incremented above.
        val waterfallName = (this.controller.owner ?: return).getSettings().waterfallName
        AdStatistics.trackEvent(agent, eventName, waterfallName, withCounter)
    }

    fun handleClick(agent: MediationAdBase) {
        agent.logInfo("Click")
        logEvent("Click", agent, false)
        postCallback(0, "")
    }

    fun handleShown(agent: MediationAdBase) {
        agent.logInfo("Shown")
        // The user receives the agent wrapped in AdWrapper, so the eCPM they read is the adjusted
        // value.
        postCallback(5, AdWrapper(agent))
    }

    protected fun handleTryShow(agent: MediationAdBase) {
        // Only TryShow passes withCounter as true; Click and Closed are tracked without counting.
        logEvent("TryShow", agent, true)
    }

    open fun onCompleted(agent: MediationAdBase) {}
    open fun onAdClosed(agent: MediationAdBase) {}
    @WorkerThread
    open fun onShowFailed(agent: MediationAdBase, error: String) {}
}
