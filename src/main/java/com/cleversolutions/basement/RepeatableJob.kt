/*
 * Base for jobs the scheduler reruns: run calls invoke only while active, and a false result
 * clears the flag so the handler stops rescheduling.
 */
package com.cleversolutions.basement

import android.os.Handler
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Job that stays active and is run again while [invoke] returns `true`.
 */
abstract class RepeatableJob : () -> Boolean, Job {

    private val active = AtomicBoolean(true)
    private var target: Handler? = null

    final override fun cancel() {
        if (active.getAndSet(false)) {
            target?.removeCallbacks(this)
            target = null
        }
    }

    final override val isActive: Boolean get() = active.get()

    /**
     * Re-arms the job, so a cancelled or finished job can be scheduled again.
     */
    final override fun attach(target: Handler?) {
        this.target = target
        active.set(true)
    }

    override fun run() {
        if (active.get() && !invoke())
            active.set(false)
    }
}
