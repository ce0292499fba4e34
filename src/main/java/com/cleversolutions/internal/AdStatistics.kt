package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.MediationAdBase

/**
 * Show attempts per network and unit, and the ad events of the session, in the debug log.
 */
internal object AdStatistics {

    private val counters = HashMap<String, Int>()

    fun incrementCounter(agent: MediationAdBase) {
        val key = agent.getNetworkName() + "_" + agent.getInstanceId()
        // Guarded by the map's own lock, as every read of counters is.
        synchronized(counters) { counters[key] = (counters[key] ?: 0) + 1 }
    }

    fun trackEvent(agent: MediationAdBase, event: String, waterfallName: String, withCounter: Boolean) {
        val key = agent.getNetworkName() + "_" + agent.getInstanceId()
        // A key never counted reads as null and prints as " #null".
        val count = if (withCounter) " #" + synchronized(counters) { counters[key] } else ""
        Logger.d("Event $event [$key]$count in waterfall '$waterfallName'")
    }
}
