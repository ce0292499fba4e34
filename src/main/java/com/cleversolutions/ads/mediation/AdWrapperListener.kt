/*
 * Hands a MediationNetwork wrapper to a callback run on a worker thread.
 */
package com.cleversolutions.ads.mediation

import androidx.annotation.WorkerThread

interface AdWrapperListener {

    @WorkerThread
    fun onWrapper(wrapper: MediationNetwork)

}
