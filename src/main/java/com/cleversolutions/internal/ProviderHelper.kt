package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.MediationController

/**
 * Tells in the debug log which context the ads of a manager whose settings are applied will use.
 */
internal object ProviderHelper {

    fun attach(controller: MediationController) {
        // Debug log only, but findContext() is called even when debug mode is off.
        Logger.d("Manager ${controller.getMediationId()} uses ${AdsSession.contextProvider.findContext()}")
    }
}
