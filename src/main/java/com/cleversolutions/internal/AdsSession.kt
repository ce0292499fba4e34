package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.mediation.MediationController
import java.lang.ref.WeakReference

/**
 * The app session: its context and current activity, whether it is in the background, and the
 * managers it created. Background work asked for while the app is paused waits for its return.
 */
internal object AdsSession : ContextProvider, Application.ActivityLifecycleCallbacks {

    /**
     * Where ads look for their context; an app may hand its own provider to initialize.
     */
    var contextProvider: ContextProvider = this

    private var registeredApp: Application? = null
    /**
     * Held weakly, so the session never keeps a finished activity alive.
     */
    private var current = WeakReference<Activity>(null)
    private var paused = false
    private val queue = ArrayList<Runnable>()
    /**
     * Insertion order is creation order, and getManager reads it from the end.
     */
    private val managers = LinkedHashMap<String, WeakReference<MediationController>>()

    val isQueuing: Boolean
        get() = paused

    fun enqueue(action: Runnable) {
        // Actions wait here until the next activity resume posts them to the worker.
        synchronized(queue) { queue.add(action) }
    }

    fun isAppPaused(): Boolean = paused

    fun getActivityContext(): Context? = findActivity()

    /**
     * Remembers the app and, for an activity, the activity; follows the app's activities from then on.
     */
    fun attach(context: Context) {
        if (context is Activity) current = WeakReference(context)
        // Takes the context's application or the context itself; with neither, only the activity
        // is kept.
        val app = context.applicationContext as? Application ?: context as? Application ?: return
        // Callbacks are registered once per app; a new app takes them over from the old one.
        if (registeredApp !== app) {
            registeredApp?.unregisterActivityLifecycleCallbacks(this)
            registeredApp = app
            app.registerActivityLifecycleCallbacks(this)
        }
    }

    fun registerManager(id: String, ref: WeakReference<MediationController>) {
        synchronized(managers) {
            // Removed first, so a reused id moves to the end and counts as the newest.
            managers.remove(id)
            managers[id] = ref
        }
    }

    /**
     * The manager created last that is still alive.
     */
    fun getManager(): AdManager {
        synchronized(managers) {
            // Dead references are skipped, so the newest live manager wins; with none left this
            // throws.
            return managers.values.reversed().firstNotNullOfOrNull { it.get() }
                ?: throw IllegalStateException("CAS manager is not initialized")
        }
    }

    override fun findActivity(): Activity? =
        if (contextProvider === this) current.get() else contextProvider.findActivity()

    override fun findContext(): Context? =
        if (contextProvider === this) registeredApp ?: current.get() else contextProvider.findContext()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
        paused = false
        // The queue is copied and cleared under the lock, then posted outside it, so an action can
        // enqueue again without blocking.
        val actions = synchronized(queue) { ArrayList(queue).also { queue.clear() } }
        for (action in actions) CallScheduler.postWorker(action)
    }

    override fun onActivityPaused(activity: Activity) {
        // Pauses of activities other than the current one are ignored.
        if (current.get() === activity) paused = true
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Drops the activity only if it is still the current one.
        if (current.get() === activity) current = WeakReference(null)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
