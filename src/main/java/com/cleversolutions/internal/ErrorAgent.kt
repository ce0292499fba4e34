package com.cleversolutions.internal

import com.cleversolutions.ads.mediation.MediationAdBase

/**
 * Stands in a waterfall slot whose ad could not be created; it never loads or shows.
 */
internal class ErrorAgent(index: Int, errorCode: Int, message: String?) : MediationAdBase() {

    init {
        waterfallIndex = index
        setErrorCode(errorCode)
        setLoadError(message)
    }

    override fun onInvalidate() {}

    /**
     * Showing always fails, with the load error as reason, or a fixed one when none is set.
     */
    override fun onPresent() {
        onShowFailed(getLoadError() ?: "Error agent")
    }
}
