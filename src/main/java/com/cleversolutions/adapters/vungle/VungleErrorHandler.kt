package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAdBase
import com.vungle.warren.error.VungleException

/**
 * Maps Vungle exception codes to onFailure calls. A null exception and any unlisted code both
 * report "Unknown error".
 */
internal fun MediationAdBase.handleError(e: VungleException?) {
    if (e == null) {
        onFailure("Unknown error", 0)
        return
    }
    when (e.exceptionCode) {
        1 -> onFailure("No Fill", 3)
        3, 5, 12, 13, 17, 18, 19, 28, 29, 30, 34, 35, 36 -> {
            onFailure(e.localizedMessage, 6, 360.0f)
        }
        4, 37 -> onFailure("Ad Expired", 1001, 5.0f)
        6, 7, 9, 16 -> onFailure("Not initialized", 0)
        // Only logged. No failure is reported, so the load already running is left to finish.
        8 -> logInfo("Ad already in loading state")
        10, 25 -> onFailure("Operation canceled", 0)
        11, 20, 23, 24, 33, 38 -> onFailure("No connection", 2, 10.0f)
        14, 21, 22, 26 -> onFailure("Server error", 2)
        15 -> onFailure("Already playing", 0)
        27, 31, 32 -> onFailure("WebView Error", 0)
        else -> onFailure("Unknown error", 0)
    }
}
