/*
 * Turns a Pangle error code and message into one postLoadFailure call, so that known codes map to
 * fixed category numbers and, for some codes, fixed text.
 */
package com.cleversolutions.adapters.pangle

import com.cleversolutions.ads.mediation.MediationAdBase

internal fun MediationAdBase.handleError(code: Int, message: String?) {
    // Codes that are not listed reach the last branch, which appends the code to the message; code
    // 7 with message "x" gives "x Code: 7", and a null message becomes "null".
    when (code) {
        20001 -> postLoadFailure("No Fill", 3)
        -1, -3, -4, -5, -6, -7, -8, -9, -10, -12,
        40000, 40001, 40002, 40003, 40004, 40005, 40006, 40007, 40008, 40009,
        40010, 40011, 40012, 40013, 40014, 40015, 40016, 40017, 40018, 40019,
        40020, 40021, 40022, 40023, 40024, 40025,
        40029,
        50001,
        60001, 60002, 60007,
        101, 102, 103, 104, 105, 106, 107 -> postLoadFailure(message, 6)
        -11 -> postLoadFailure(message, 1001, 1f)
        -2 -> postLoadFailure("No connection", 2)
        else -> postLoadFailure(message + " Code: $code", 0)
    }
}
