package com.cleversolutions.adapters.kidoz

/**
 * The Kidoz adapters log what they do while the SDK's debug mode is on.
 */
internal object KidozDebug {

    /**
     * Off by default, so the Kidoz adapters log nothing until this is set.
     */
    var debugMode = false
}
