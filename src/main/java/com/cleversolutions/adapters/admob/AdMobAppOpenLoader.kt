package com.cleversolutions.adapters.admob

import android.util.Log
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.mediation.AppOpenAdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd

class AdMobAppOpenLoader(
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder
) : AppOpenAd.AppOpenAdLoadCallback(),
    AppOpenAdLoader, Ad {

    private var appOpenAd: AppOpenAd? = null
    private var listener: AdLoadCallback? = null
    private var responseId: String? = null


    override fun onAdLoaded(ad: AppOpenAd) {
        appOpenAd = ad
        responseId = ad.responseInfo.responseId
        try {
            listener?.onAdLoaded(getAdType())
        } catch (t: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", t)
        }
        listener = null
    }

    fun setResponseId(value: String?) {
        responseId = value
    }

    override fun onAdFailedToLoad(error: LoadAdError) {
        appOpenAd = null
        try {
            listener?.onAdFailedToLoad(getAdType(), AdError(error.code))
        } catch (t: Throwable) {
            Log.e("CAS", "App Open Ad exception on loaded", t)
        }
        listener = null
    }

    override fun getAdType(): AdType = AdType.None

    override fun getInstanceId(): String = adUnitId

    override fun getState(): Int = 2

    override fun getNetworkName(): String = "AdMob"

    override fun getEcpm(): Double = 0.0
}
