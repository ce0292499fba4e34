/*
 * Binds one banner agent to a CASBannerInternal container and records a TryShow when it is
 * constructed. attach moves the agent's view into the container, presents it and posts the shown
 * callback. detach hides and removes the view and can call onClosed. destroy clears the callback
 * and both listeners, then disposes the agent on a worker thread. Most steps catch exceptions and
 * log them, so one failing view operation does not end the sequence.
 */
package com.cleversolutions.internal.content

import android.util.Log
import android.view.View
import android.view.ViewGroup
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.AdRequestManager

class BannerAd internal constructor(val agent: BannerAdBase, controller: AdRequestManager, callback: AdCallback?)
    : AdContent(controller, callback) {

    @WorkerThread
    fun reportImpression() {
        // A throw from the agent is only logged.
        try {
            agent.onViewDetached()
        } catch (error: Throwable) {
            agent.logError("Impression complete: $error")
        }
    }

    @MainThread
    fun detach(container: CASBannerInternal, notifyCompleted: Boolean) {
        val view = agent.view
        if (view == null) {
            agent.logError("Detach called but Ad View are Null")
            return
        }
        // A view that is already GONE is treated as detached: onHidden, removal and onClosed are
        // all skipped, even when notifyCompleted is true.
        if (view.visibility == View.GONE) return

        try {
            agent.logToManager("Hidden agent", true)
            agent.onHidden()
        } catch (error: Throwable) {
            agent.logError("Exception on pause: $error")
        }
        try {
            // The view is hidden before removal, so if removeView throws, it stays invisible in
            // the container.
            view.visibility = View.GONE
            container.removeView(view)
        } catch (ex: Throwable) {
            agent.logError("Remove ad from container: $ex")
        }
        if (notifyCompleted) {
            try {
                // Called directly on the calling thread, not through postCallback, so onClosed
                // runs before detach returns.
                callback?.onClosed()
            } catch (error: Throwable) {
                agent.logError("On banner closed: $error")
            }
        }
    }

    @MainThread
    fun attach(container: CASBannerInternal): Boolean = try {
        val view = agent.view
        if (view == null) {
            agent.logError("Attached banner view are nil")
            false
        } else if (container.size != agent.getSizeProvider()) {
            agent.logError("Size not match with required: ${container.size}")
            false
        } else {
            view.parent?.let { parent ->
                if (parent == container) return true
                try {
                    (parent as ViewGroup).removeView(view)
                } catch (ex: Throwable) {
                    Log.e("CAS", "Catch Remove banner from parent:${ex.javaClass.name}", ex)
                }
            }
            try {
                // Clears any earlier banner, so the container holds only this view.
                container.removeAllViewsInLayout()
            } catch (ex: Throwable) {
                Log.e("CAS", "Catch Remove all child:${ex.javaClass.name}", ex)
            }
            container.addView(view)
            view.visibility = View.VISIBLE
            agent.present()
            handleShown(agent)
            true
        }
    } catch (error: Throwable) {
        agent.logError("Attach banner view: $error")
        container.onAttachFailed()
        false
    }

    @MainThread
    fun destroy() {
        // Clearing the callback first makes every later postCallback a no-op.
        callback = null
        finished = true
        agent.setMediationListener(null)
        agent.setContentListener(null)
        CallScheduler.postWorker { agent.disposeSafely() }
    }

    fun isPriorityLoad(): Boolean = agent.isPriorityLoad()

    fun setMediationListener(listener: MediationCallback?) {
        agent.setMediationListener(listener)
    }

    fun logMessage(message: String) {
        agent.logToManager(message, false)
    }

    fun isLocked(): Boolean {
        return agent.getLockState().get()
    }

    fun isAutoRefresh(): Boolean {
        return agent.isAutoRefresh()
    }

    /**
     * Each BannerAd instance counts one show attempt as soon as it is built.
     */
    init {
        handleTryShow(agent)
    }
}
