/*
 * Holds shared InMobi helpers: one maps request status codes to bid errors, and the other turns
 * the app's tagged audience into the COPPA extra for both agents.
 */
package com.cleversolutions.adapters.inmobi

import com.cleversolutions.ads.bidding.BidError
import com.cleversolutions.ads.mediation.MediationAdBase
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiAdRequestStatus.StatusCode
import com.inmobi.sdk.InMobiSdk

internal object InMobiHelper {

    fun toBidError(status: InMobiAdRequestStatus?): BidError {
        return when (status?.statusCode) {
            // A missing status counts as no fill, code 3.
            null, StatusCode.NO_FILL -> BidError(3, "No Fill", null)
            // Timeouts, network loss, and calls made too early or while loading get code 2 and
            // keep the SDK message.
            StatusCode.REQUEST_TIMED_OUT,
            StatusCode.NETWORK_UNREACHABLE,
            StatusCode.REPETITIVE_LOAD,
            StatusCode.LOAD_WITH_RESPONSE_CALLED_WHILE_LOADING,
            StatusCode.GET_SIGNALS_CALLED_WHILE_LOADING,
            StatusCode.EARLY_REFRESH_REQUEST -> BidError(
                    2,
                    status!!.message,
                    null
            )
            // Invalid requests and setup or dependency problems get code 6; any other status falls
            // through to code 0.
            StatusCode.REQUEST_INVALID,
            StatusCode.CONFIGURATION_ERROR,
            StatusCode.MISSING_REQUIRED_DEPENDENCIES,
            StatusCode.MONETIZATION_DISABLED -> BidError(
                    6,
                    status!!.message,
                    null
            )
            else -> BidError(0, status!!.message, null)
        }
    }

    fun buildExtras(agent: MediationAdBase): HashMap<String, String>? {
        try {
            val audience = agent.getCasInstance().taggedAudience
            // Only a non-zero audience value adds the COPPA extra
            if (audience != 0) {
                when (audience) {
                    1 -> {
                        InMobiSdk.setIsAgeRestricted(true)
                        return hashMapOf(Pair("coppa", "1"))
                    }
                    else -> {
                        InMobiSdk.setIsAgeRestricted(false)
                        return hashMapOf(Pair("coppa", "0"))
                    }
                }
            }
        } catch (t: Throwable) {
            // Any failure is logged, and the ad then gets no extras.
            agent.logError(t.toString())
        }
        return null
    }
}
