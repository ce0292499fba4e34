/*
 * Forwards activity pause and resume events to IronSource.onPause and IronSource.onResume, and the
 * other lifecycle callbacks are empty. Each forwarded call is wrapped in a catch of Throwable that
 * logs under the "CAS" tag, so an error there does not escape the lifecycle callback.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import com.ironsource.mediationsdk.IronSource

internal class IronSourceActivityLifecycle : Application.ActivityLifecycleCallbacks {

    override fun onActivityPaused(activity: Activity) {
        try {
            // Activities whose class name contains the IronSource SDK package prefix are skipped,
            // so only activities from other packages are reported.
            if (!activity.javaClass.name.contains("com.ironsource.sdk.")) {
                IronSource.onPause(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "IronSource Activity lifecycle", e)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        try {
            if (!activity.javaClass.name.contains("com.ironsource.sdk.")) {
                IronSource.onResume(activity)
            }
        } catch (e: Throwable) {
            Log.e("CAS", "IronSource Activity lifecycle", e)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityStarted(activity: Activity) {

    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityStopped(activity: Activity) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }
}
