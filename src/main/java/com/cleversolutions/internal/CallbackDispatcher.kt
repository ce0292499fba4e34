/*
 * Keeps one controller and callback pair in a single shared companion instance. dispatchShown
 * overwrites the pair, handleClosed clears it only for the recorded controller, and release clears
 * it whatever is recorded.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdCallback
import com.cleversolutions.internal.mediation.MediationController

/**
 * Keeps the callback of the fullscreen ad on screen, per manager, until the ad closes.
 */
internal class CallbackDispatcher {

    private var controller: MediationController? = null
    private var callback: AdCallback? = null

    fun onAdClosed() {
        controller = null
        callback = null
    }

    companion object {
        val dispatcher = CallbackDispatcher()

        fun dispatchShown(controller: MediationController, callback: AdCallback) {
            dispatcher.controller = controller
            dispatcher.callback = callback
        }

        fun handleClosed(controller: MediationController) {
            // Compared by identity, so a late close from an earlier manager leaves a newer pair in
            // place.
            if (dispatcher.controller === controller) dispatcher.onAdClosed()
        }

        fun release() = dispatcher.onAdClosed()
    }
}
