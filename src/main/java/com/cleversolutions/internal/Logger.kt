/*
 * Routes every SDK message through two paths. log(verbose, message) checks
 * MediationManager.isDebug on each call before writing a debug or verbose line, while w and e
 * write to Log directly.
 */
package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.internal.mediation.MediationManager

/**
 * SDK log under the "CAS" tag: debug and verbose lines only in debug mode, warnings and errors
 * always.
 */
internal object Logger {

    private const val TAG = "CAS"

    fun log(message: String) = log(false, message)

    fun log(verbose: Boolean, message: String) {
        if (!MediationManager.isDebug) return
        if (verbose) Log.v(TAG, message) else Log.d(TAG, message)
    }

    /**
     * debug, d and log(message) all write the same non-verbose line; warning and error likewise
     * only forward to w and e.
     */
    fun debug(message: String) = log(false, message)

    fun d(message: String) = log(false, message)

    fun v(message: String) = log(true, message)

    fun warning(message: String) = w(message)

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun error(message: String) = e(message)

    /**
     * The throwable's stack trace is logged along with the message.
     */
    fun error(message: String, throwable: Throwable) = e(message, throwable)

    fun e(message: String) {
        Log.e(TAG, message)
    }

    fun e(message: String, throwable: Throwable) {
        Log.e(TAG, message, throwable)
    }
}
