package com.cleversolutions.adapters.admob

import com.cleversolutions.ads.mediation.MediationAdBase
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback

class AdMobFullScreenListener(
    private val agent: MediationAdBase
) : FullScreenContentCallback() {

    override fun onAdClicked() {
        agent.onAdClicked()
    }

    override fun onAdDismissedFullScreenContent() {
        agent.scheduleDispose()
    }

    override fun onAdFailedToShowFullScreenContent(error: AdError) {
        agent.onShowFailed(error.toString())
    }

    override fun onAdShowedFullScreenContent() {
        agent.onAdShown()
    }
}
