/*
 * Tracks whether the device is online. The factory creates an instance and registers a receiver
 * for connectivity broadcasts. Each broadcast calls onChanged, which hands the actions that were
 * queued while offline to the handler once the network is up again.
 */
package com.cleversolutions.internal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Handler

/**
 * Whether the device is online. Actions enqueued while offline run on the handler once a
 * connection is back; without a system service the device counts as online.
 */
internal open class Connectivity(private val manager: ConnectivityManager?, private val handler: Handler?) {

    private val pending = ArrayList<Runnable>()

    @Suppress("DEPRECATION")
    val isAvailable: Boolean
        get() = try {
            manager == null || manager.activeNetworkInfo?.isConnected == true
        } catch (e: SecurityException) {
            // A SecurityException while reading the network state counts as online, just like a
            // missing manager.
            true
        }

    fun enqueue(action: Runnable) {
        synchronized(pending) { pending.add(action) }
    }

    fun onChanged() {
        if (!isAvailable) return
        // The list is copied and cleared under the lock, so the actions run outside it, and an
        // action that queues itself again waits for the next change.
        val actions = synchronized(pending) { ArrayList(pending).also { pending.clear() } }
        for (action in actions) {
            // Without a handler, the actions run on the thread that called onChanged.
            if (handler != null) handler.post(action) else action.run()
        }
    }

    internal class Receiver(private val connectivity: Connectivity) : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = connectivity.onChanged()
    }
}

internal object ConnectivityFactory {

    /**
     * With no manager and no handler, the device is always online, and onChanged runs the queued
     * actions at once on the caller's thread.
     */
    fun createDefault(): Connectivity = Connectivity(null, null)

    @Suppress("DEPRECATION")
    fun create(context: Context, handler: Handler): Connectivity {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val connectivity = Connectivity(manager, handler)
        context.applicationContext.registerReceiver(
            Connectivity.Receiver(connectivity),
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION), null, handler
        )
        return connectivity
    }
}
