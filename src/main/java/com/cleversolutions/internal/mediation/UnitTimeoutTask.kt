/*
 * Acts as a load timeout for a retry controller. schedule marks the load started, keeps a weak
 * reference to the controller and posts itself to the worker after timeoutBase divided by divisor.
 * If the controller is still referenced when run fires, it is marked failed. cancel clears the
 * reference and removes this task from the attached handler, so a cancelled task does nothing when
 * run.
 */
package com.cleversolutions.internal.mediation

import android.os.Handler
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.basement.Job
import com.cleversolutions.internal.AdsPriceFormatter
import java.lang.ref.WeakReference

internal open class UnitTimeoutTask : Job {

    private var unitRef: WeakReference<RetryController>? = null
    open var handler: Handler? = null

    override val isActive: Boolean
        get() = unitRef?.get() != null

    override fun cancel() {
        unitRef = null
        handler?.removeCallbacks(this)
        attach(null)
    }

    override fun attach(handler: Handler?) {
        this.handler = handler
    }

    open fun schedule(unit: RetryController, divisor: Long) {
        unit.onLoadStarted()
        unitRef = WeakReference(unit)
        // For example, a divisor of 2 halves the base delay, and a divisor of zero throws
        // ArithmeticException.
        val maxDelay = AdsPriceFormatter.timeoutBase / divisor
        CallScheduler.postWorkerDelayed(maxDelay, this)
    }

    fun isScheduledFor(unit: RetryController): Boolean {
        return unitRef?.get() == unit
    }

    override fun run() {
        unitRef?.get()?.setFailed()
    }
}
