package com.cleversolutions.basement

import android.os.Handler

/**
 * Interface for Job of call scheduler.
 * Allow cancel job in CallHandler.
 */
interface Job : Runnable {

    /**
     * Prevented new call of Runnable action in the handler.
     */
    fun cancel()

    /**
     * Return is this job or future job will be run.
     */
    val isActive: Boolean

    /**
     * Attaches Job to handler.
     */
    fun attach(target: Handler?)
}
