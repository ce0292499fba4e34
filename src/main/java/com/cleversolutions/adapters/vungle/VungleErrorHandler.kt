/*
 * Maps VungleException codes to postLoadFailure calls, each with a message, a numeric code and,
 * for some groups, a third float argument. Code 8 is only logged, so no failure is posted for it.
 */
package com.cleversolutions.adapters.vungle

import com.cleversolutions.ads.mediation.MediationAdBase
import com.vungle.warren.error.VungleException

/**
 * Maps Vungle exception codes to postLoadFailure calls. A null exception and any unlisted code both
 * report "Unknown error".
 */
internal fun MediationAdBase.handleError(e: VungleException?) {
    if (e == null) {
        postLoadFailure("Unknown error", 0)
        return
    }
    when (e.exceptionCode) {
        VungleException.NO_SERVE -> postLoadFailure("No Fill", 3)
        // These codes pass the SDK's own localized message instead of a fixed text.
        3, 5, 12, 13, 17, 18, 19, 28, 29, 30, 34, 35, 36 -> {
            postLoadFailure(e.localizedMessage, 6, 360.0f)
        }
        4, 37 -> postLoadFailure("Ad Expired", 1001, 5.0f)
        6, 7, VungleException.NOT_INITIALIZED, 16 -> postLoadFailure("Not initialized", 0)
        // Only logged, so the load in progress is not failed for this code.
        8 -> logInfo("Ad already in loading state")
        10, 25 -> postLoadFailure("Operation canceled", 0)
        11, 20, 23, 24, 33, 38 -> postLoadFailure("No connection", 2, 10.0f)
        14, 21, 22, 26 -> postLoadFailure("Server error", 2)
        15 -> postLoadFailure("Already playing", 0)
        27, 31, 32 -> postLoadFailure("WebView Error", 0)
        else -> postLoadFailure("Unknown error", 0)
    }
}
