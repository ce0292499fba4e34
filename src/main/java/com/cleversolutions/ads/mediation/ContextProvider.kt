/*
 * Derives an Activity, Context and Application from two nullable lookups. The activity and context
 * getters throw ActivityNotFoundException when their lookup returns null.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context

interface ContextProvider {

    val activity: Activity
        get() = findActivity() ?: throw ActivityNotFoundException()

    fun findActivity(): Activity?

    val context: Context
        get() = findContext() ?: throw ActivityNotFoundException()

    fun findContext(): Context?

    val application: Application
        get() {
            val context = context
            // Falls back to the activity's application, which throws if findActivity returns null.
            return if (context is Application) context else activity.application
        }
}
