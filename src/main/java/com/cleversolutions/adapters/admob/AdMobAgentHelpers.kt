package com.cleversolutions.adapters.admob

import com.cleversolutions.AEvent
import com.cleversolutions.ads.mediation.MediationAdBase
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.ResponseInfo

fun MediationAdBase.applyLoadError(error: LoadAdError) {
    when (error.code) {
        AdRequest.ERROR_CODE_INVALID_REQUEST, 8, 10, 11 -> {
            postLoadFailure(error.message, 6, 360f)
            return
        }
        AdRequest.ERROR_CODE_NETWORK_ERROR -> {
            postLoadFailure("No connection", 2)
            return
        }
        AdRequest.ERROR_CODE_NO_FILL, 9 -> {
            postLoadFailure("No Fill", 3)
            return
        }
    }
    postLoadFailure(error.message, 0)
}

fun MediationAdBase.handleLoaded(info: ResponseInfo?): Boolean {
    try {
        if (info?.mediationAdapterClassName == AEvent::class.java.name) {
            loadFailed("Price is too low or No Fill")
            return false
        }
    } catch (t: Throwable) {
        logError("Get mediation adapter class name failed: $t")
    }
    onAdLoaded()
    return true
}
