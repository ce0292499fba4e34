/*
 * Logs messages and named events, and reports an ad, with an optional Context.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import com.cleversolutions.ads.mediation.MediationAdBase

interface MediationLogger {

    val context: Context?

    fun log(message: String, verbose: Boolean = false)

    fun logEvent(name: String)

    fun reportAd(ad: MediationAdBase)
}
