package com.cleversolutions.ads

/**
 * Events of one shown ad; they arrive on the main thread.
 */
interface AdCallback {

    fun onShown(ad: Ad)

    /**
     * Gets the error's text, not its code.
     */
    fun onShowFailed(message: String)

    fun onClicked()

    fun onComplete()

    fun onClosed()
}
