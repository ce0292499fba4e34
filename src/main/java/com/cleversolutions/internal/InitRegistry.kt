package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.MediationController
import java.lang.ref.WeakReference

/**
 * The managers whose settings have been applied, by mediation id.
 */
internal object InitRegistry {

    private val initialized = HashMap<String, WeakReference<MediationController>>()

    fun register(controller: MediationController) {
        // Weak reference, so the registry keeps no manager alive; a manager with the same id
        // replaces it.
        synchronized(initialized) { initialized[controller.getMediationId()] = WeakReference(controller) }
    }
}
