/*
 * Turns a failure reason string from the bidding SDK into a BidError by testing it against fixed
 * phrases in order, so the first matching branch decides the code and message. A null reason is
 * treated the same as a no-fill phrase.
 */
package com.cleversolutions.adapters.mintegral

import com.cleversolutions.ads.bidding.BidError

object BidErrorMapper {
    fun mapError(reason: String?): BidError {
        return when {
            reason == null -> BidError(3, "No Fill")
            reason.contains("no ads available can show") -> BidError(3, "No Fill")
            reason.contains("no ads available") -> BidError(3, "No Fill")
            reason.contains("no server ads available") -> BidError(3, "No Fill")
            reason.contains("no ads source") -> BidError(3, "No Fill")
            reason.contains("load no ad") -> BidError(3, "No Fill")
            reason.contains("EXCEPTION_RETURN_EMPTY") -> BidError(3, "No Fill")

            "init error" == reason -> BidError(0, reason)
            reason.contains("EXCEPTION_IV_RECALLNET_INVALIDATE") -> BidError(0, reason)

            reason.contains("Network error,I/O exception")
                    || "network exception".equals(reason, true)
                    -> BidError(2, "No connection")

            // These branches keep the raw reason as the message; any reason that matches no branch
            // gets code 0 with its raw text.
            reason.contains("EXCEPTION_SIGN_ERROR")
                    || reason.contains("EXCEPTION_UNIT_NOT_FOUND")
                    || reason.contains("EXCEPTION_UNIT_NOT_FOUND_IN_APP")
                    || reason.contains("EXCEPTION_UNIT_ADTYPE_ERROR")
                    || reason.contains("EXCEPTION_APP_NOT_FOUND")
                    -> BidError(6, reason)

            else -> BidError(0, reason)
        }
    }
}
