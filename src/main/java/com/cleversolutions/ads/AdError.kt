package com.cleversolutions.ads

import com.cleversolutions.internal.AdsPriceFormatter

/**
 * A load or show error by its code; the message is the one the show callbacks report.
 */
class AdError(val code: Int) {

    /**
     * Read on each access; codes without their own text read "Error code N".
     */
    val message: String
        get() = AdsPriceFormatter.getErrorMessage(code)

    override fun toString(): String = "$code: $message"
}
