package com.cleversolutions.adapters.admob

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.cleversolutions.basement.CallScheduler
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.customevent.CustomEventListener
import java.lang.ref.WeakReference

object AdMobBridge {

    val noFillError = AdError(
        /* errorCode =  */AdRequest.ERROR_CODE_NO_FILL,
        /* message =  */"No Fill",
        /* domain =  */"com.cleveradssolutions"
    )

    private var bannerRef: WeakReference<AdMobBiddingAgent>? = null
    private var interstitialRef: WeakReference<AdMobBiddingAgent>? = null
    private var rewardedRef: WeakReference<AdMobBiddingAgent>? = null

    private fun storeWeakRef(unit: AdMobBiddingAgent) {
        when (unit.adType) {
            1 -> bannerRef = WeakReference(unit)
            2 -> interstitialRef = WeakReference(unit)
            4 -> rewardedRef = WeakReference(unit)
        }
    }

    fun registerAgent(unit: AdMobBiddingAgent) {
        CallScheduler.postMain { storeWeakRef(unit) }
    }

    fun createPlaceholderView(context: Context, responseCPM: String?): View? =
        if (checkPrice(responseCPM, 1)) {
            LinearLayout(context)
        } else null

    fun checkPrice(responseCPM: String?, adType: Int): Boolean {
        val unit = when (adType) {
            1 -> bannerRef
            2 -> interstitialRef
            4 -> rewardedRef
            else -> null
        }?.get()
        if (unit == null) {
            Log.w("CAS", "Admob Bridge not found ad unit")
            return false
        }
        return unit.applyPriceResponse(responseCPM)
    }

    fun reportAdDisplayed(callback: MediationAdCallback?) {
        callback?.run {
            onAdOpened()
            if (this is MediationRewardedAdCallback) {
                onVideoStart()
            }
            reportAdImpression()
            onAdClosed()
        }
    }

    fun reportEventDisplayed(eventListener: CustomEventListener?) {
        eventListener?.run {
            onAdOpened()
            onAdClosed()
        }
    }
}
