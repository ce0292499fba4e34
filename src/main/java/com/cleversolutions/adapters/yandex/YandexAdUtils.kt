/*
 * Shared Yandex helpers. One builds an AdRequest from the global CAS targeting defaults, and the
 * other maps AdRequestError codes to postLoadFailure calls.
 */
package com.cleversolutions.adapters.yandex

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.MediationAdBase
import com.yandex.mobile.ads.common.AdRequest
import com.yandex.mobile.ads.common.AdRequestError

internal fun MediationAdBase.createAdRequest(): AdRequest {
    val builder = AdRequest.Builder()
    val targeting = CAS.defaults
    // An age of 0 or below counts as unset and is not sent. For example, age 25 is sent as the
    // string "25".
    if (targeting.age > 0) {
        builder.setAge(targeting.age.toString())
    }
    // Gender: 1 is male, 2 is female
    if (targeting.gender == 1) {
        builder.setGender("male")
    } else if (targeting.gender == 2) {
        builder.setGender("female")
    }
    // A gender value other than 1 or 2 leaves gender unset. Location is added only when the
    // defaults hold one.
    targeting.location?.let {
        builder.setLocation(it)
    }
    return builder.build()
}

internal fun MediationAdBase.handleRequestError(adRequestError: AdRequestError) {
    // Codes other than 2, 3 and 4 pass the SDK description through with code 0.
    when (adRequestError.code) {
        2 -> {
            postLoadFailure(adRequestError.description, 6, 360.0f)
        }
        3 -> {
            postLoadFailure("No connection", 2, 10.0f)
        }
        4 -> {
            postLoadFailure("No Fill", 3)
        }
        else -> {
            postLoadFailure(adRequestError.description, 0)
        }
    }
}
