package com.cleversolutions.adapters.applovin

import com.cleversolutions.ads.mediation.MediationAdBase

/**
 * Maps AppLovin load error codes to a message and reason for postLoadFailure. Reason 2 is connection, 3 is no
 * fill, 6 is configuration, and 0 is everything else.
 */
object AppLovinErrorMapper {

    fun reportError(agent: MediationAdBase, errorCode: Int) {
        val message: String
        val reason: Int

        when(errorCode) {
            204 -> {
                message = "No Fill"
                reason = 3
            }
            -1009,
            -1001 -> {
                message = "No connection"
                reason = 2
            }
            -200,
            -201,
            -202 -> {
                message = "Device memory may be out of space"
                reason = 0
            }
            -800 -> {
                message = "Invalid response or wrong OS"
                reason = 0
            }
            -22 -> {
                message = "Not initialized"
                reason = 0
            }
            -900 -> {
                message = "Invalid configuration"
                reason = 6
            }
            -7 -> {
                message = "Invalid configuration"
                reason = 6
            }
            else -> {
                // Unknown codes keep the number in the message, e.g. "UNSPECIFIED_ERROR -5".
                message = "UNSPECIFIED_ERROR $errorCode"
                reason = 0
            }
        }

        // Failed to receive ad
        agent.postLoadFailure(message, reason)
    }

}
