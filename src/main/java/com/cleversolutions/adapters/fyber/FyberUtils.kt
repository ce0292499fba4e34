/*
 * Shared helpers for the Fyber adapters. One logs impression revenue and returns the creative id.
 * The other turns an SDK load error into a postLoadFailure call with a message and a numeric code.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.ads.mediation.MediationAdBase
import com.fyber.inneractive.sdk.external.ImpressionData
import com.fyber.inneractive.sdk.external.InneractiveErrorCode

internal object FyberUtils {

    fun logImpression(adBase: MediationAdBase, data: ImpressionData?): String? {
        if (data != null) {
            // Revenue is printed with six decimals, so 0.0125 becomes "0.012500".
            val revenueString = String.format("%.6f", data.pricing.value)
            adBase.logInfo("Impression revenue: $revenueString from ${data.demandSource}")
            return data.creativeId
        }
        return null
    }

    fun reportLoadError(adBase: MediationAdBase, errorCode: InneractiveErrorCode?) {
        val message: String
        val code: Int
        when (errorCode) {
            // A null code is treated like NO_FILL and reported as "No Fill" with code 3.
            null, InneractiveErrorCode.NO_FILL -> {
                adBase.postLoadFailure("No Fill", 3)
                return
            }
            // Network and timeout errors use the enum name as the message, with code 2.
            InneractiveErrorCode.CONNECTION_TIMEOUT,
            InneractiveErrorCode.CONNECTION_ERROR,
            InneractiveErrorCode.LOAD_TIMEOUT,
            InneractiveErrorCode.IN_FLIGHT_TIMEOUT -> {
                adBase.postLoadFailure(errorCode.toString(), 2)
                return
            }
            InneractiveErrorCode.SDK_NOT_INITIALIZED,
            InneractiveErrorCode.SDK_NOT_INITIALIZED_OR_CONFIG_ERROR -> {
                message = "Not initialized"
                code = 0
            }
            InneractiveErrorCode.NON_SECURE_CONTENT_DETECTED ->
                TODO()
            // Configuration and spot errors use the enum name with code 6; the branches that set
            // message and code fall through to the single call at the end.
            InneractiveErrorCode.UNKNOWN_APP_ID,
            InneractiveErrorCode.INVALID_INPUT,
            InneractiveErrorCode.ERROR_CONFIGURATION_MISMATCH,
            InneractiveErrorCode.ERROR_CONFIGURATION_NO_SUCH_SPOT,
            InneractiveErrorCode.SPOT_DISABLED,
            InneractiveErrorCode.UNSUPPORTED_SPOT -> {
                message = errorCode.toString()
                code = 6
            }
            else -> {
                adBase.postLoadFailure(errorCode.toString(), 0)
                return
            }
        }
        adBase.postLoadFailure(message, code)
    }
}
