package com.cleversolutions.ads

/**
 * Told once on the main thread when a manager has applied its settings, or that it could not.
 */
fun interface OnInitializationListener {

    fun onInitialization(success: Boolean, error: String?)
}
