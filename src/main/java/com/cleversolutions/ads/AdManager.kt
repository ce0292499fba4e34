/*
 * Declares what the app can do with one mediation manager: check and show full screen ads, query
 * its settings and reach its callback holders.
 */
package com.cleversolutions.ads

import android.app.Activity
import com.cleversolutions.basement.ValueHolder

/**
 * One mediation manager, as created by CAS.newManagerBuilder().initialize(..).
 */
interface AdManager {

    /**
     * Sets the content for last page ads; null is accepted, and lastPageAdContent then reads it
     * back.
     */
    fun setLastPageAd(ad: LastPageAdContent?)

    val lastPageAdContent: LastPageAdContent?

    fun getDefaultAdSize(): AdSize

    fun getMediationId(): String

    fun isTestMode(): Boolean

    fun isAdTypeEnabled(type: AdType): Boolean

    fun isInterstitialReady(): Boolean

    fun showInterstitial(activity: Activity, callback: AdCallback?)

    fun isRewardedReady(): Boolean

    fun showRewarded(activity: Activity, callback: AdCallback?)

    fun getLoadCallbacks(): ValueHolder<AdLoadCallback>

    fun getActionQueue(): ValueHolder<Any>
}
