package com.cleversolutions.internal

import android.util.Log
import com.cleversolutions.internal.mediation.MediationManager

/**
 * Developer trace of show decisions, per ad type, in debug mode only.
 */
internal object LogDev {

    fun log(tag: String, message: String) {
        // Verbose level under Logger's tag; nothing is written outside debug mode.
        if (MediationManager.isDebug) Log.v("CAS", "[$tag] $message")
    }
}
