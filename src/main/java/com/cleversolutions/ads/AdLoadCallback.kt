package com.cleversolutions.ads

/**
 * Load events of a manager, held in AdManager.getLoadCallbacks(); they arrive on the main thread.
 */
interface AdLoadCallback {

    fun onAdLoaded(type: AdType)

    /**
     * The error's text comes from AdError.message.
     */
    fun onAdFailedToLoad(type: AdType, error: AdError)
}
