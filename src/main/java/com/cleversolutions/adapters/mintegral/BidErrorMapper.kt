package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.c

object BidErrorMapper {
    fun mapError(reason: String?): c {
        // Branches are tested in order and the first match wins; a null reason counts as no fill
        // with code 3.
        return when {
            reason == null -> c(3, "No Fill")
            reason.contains("no ads available can show") -> c(3, "No Fill")
            reason.contains("no ads available") -> c(3, "No Fill")
            reason.contains("no server ads available") -> c(3, "No Fill")
            reason.contains("no ads source") -> c(3, "No Fill")
            reason.contains("load no ad") -> c(3, "No Fill")
            reason.contains("EXCEPTION_RETURN_EMPTY") -> c(3, "No Fill")

            "init error" == reason -> c(0, reason)
            reason.contains("EXCEPTION_IV_RECALLNET_INVALIDATE") -> c(0, reason)

            reason.contains("Network error,I/O exception")
                    || "network exception".equals(reason, true)
                    -> c(2, "No connection")

            reason.contains("EXCEPTION_SIGN_ERROR")
                    || reason.contains("EXCEPTION_UNIT_NOT_FOUND")
                    || reason.contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP")
                    || reason.contains("EXCEPTION_UNIT_ADTYPE_ERROR")
                    || reason.contains("EXCEPTION_APP_NOT_FOUND")
                    -> c(6, reason)

            else -> c(0, reason)
        }
    }
}
