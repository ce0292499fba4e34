/*
 * Bridges ad requests from the Google Mobile Ads mediation layer to AdMobBridge, through both the
 * newer Adapter API (the load methods) and the older custom event API (the request methods).
 * Fullscreen loads succeed only when AdMobBridge.checkPrice accepts the "parameter" server value
 * for the given ad type, and banners succeed only when AdMobBridge returns a placeholder view. A
 * successful newer-API load stores the callback returned by onSuccess for showAd, while the older
 * API stores its listener for showInterstitial. One instance keeps a single slot of each kind, so
 * each load overwrites the previous one.
 */
package com.cleversolutions

import android.content.Context
import android.os.Bundle
import android.view.View
import com.cleversolutions.adapters.admob.AdMobBridge
import com.cleversolutions.ads.mediation.CAS_SDK_VERSION
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationInterstitialAd
import com.google.android.gms.ads.mediation.MediationInterstitialAdCallback
import com.google.android.gms.ads.mediation.MediationInterstitialAdConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import com.google.android.gms.ads.mediation.customevent.CustomEventListener

class AEvent : Adapter(), CustomEventInterstitial, CustomEventBanner, MediationRewardedAd, MediationBannerAd, MediationInterstitialAd {

    /**
     * Set only by loadBannerAd; requestBannerAd hands its view straight to the listener and leaves
     * this field unchanged.
     */
    private var bannerView: View? = null
    /**
     * Holds the callback from the latest successful newer-API load of any format; showAd reports
     * impressions through it.
     */
    private var adCallback: MediationAdCallback? = null
    /**
     * Set by both legacy request methods before the result is known, so it is replaced even when
     * the request fails.
     */
    private var customListener: CustomEventListener? = null

    /**
     * Converts CAS_SDK_VERSION into major, minor and patch, with missing parts set to 0: "3.1"
     * gives VersionInfo(3, 1, 0) and "3" gives (3, 0, 0). Every present part must parse as an
     * integer, and parts after the third are ignored.
     */
    override fun getSDKVersionInfo(): VersionInfo {
        val sdkVersion = CAS_SDK_VERSION.split(".")
        return VersionInfo(sdkVersion[0].toInt(), if (1 < sdkVersion.size) sdkVersion[1].toInt() else 0, if (2 < sdkVersion.size) sdkVersion[2].toInt() else 0)
    }

    override fun getVersionInfo(): VersionInfo {
        // sdkVersionInfo is Kotlin property syntax for getSDKVersionInfo(), so the adapter reports
        // the same version as the SDK.
        return sdkVersionInfo
    }

    /**
     * Valid only after loadBannerAd produced a view and before onDestroy clears it; otherwise the
     * !! throws NullPointerException.
     */
    override fun getView(): View {
        return bannerView!!
    }

    override fun initialize(context: Context, initializationCompleteCallback: InitializationCompleteCallback, mediationConfigurations: List<MediationConfiguration>) {
        // Reports success at once; no setup is done and the mediation configurations are ignored.
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadBannerAd(config: MediationBannerAdConfiguration, callback: MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>) {
        bannerView = AdMobBridge.createPlaceholderView(config.context, config.serverParameters.getString("parameter"))
        if (bannerView != null) {
            // onSuccess returns the callback used later for impression reporting, so it is stored
            // only on success.
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobBridge.noFillError)
        }
    }

    override fun loadInterstitialAd(config: MediationInterstitialAdConfiguration, callback: MediationAdLoadCallback<MediationInterstitialAd, MediationInterstitialAdCallback>) {
        // Clearing first means a failed interstitial load leaves no callback from an earlier load
        // for showAd to use.
        adCallback = null
        // 2 is the interstitial ad type
        if (AdMobBridge.checkPrice(config.serverParameters.getString("parameter"), 2)) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobBridge.noFillError)
        }
    }

    override fun loadRewardedAd(config: MediationRewardedAdConfiguration, callback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>) {
        // 4 is the rewarded ad type
        if (AdMobBridge.checkPrice(config.serverParameters.getString("parameter"), 4)) {
            adCallback = callback.onSuccess(this)
        } else {
            callback.onFailure(AdMobBridge.noFillError)
        }
    }

    override fun onDestroy() {
        // Drops all three references, so a later showAd or showInterstitial passes null to
        // AdMobBridge and getView throws.
        adCallback = null
        customListener = null
        bannerView = null
    }

    override fun onPause() {
    }

    override fun onResume() {
    }

    /**
     * Legacy banner path: the placeholder view goes straight to the listener instead of into
     * bannerView.
     */
    override fun requestBannerAd(context: Context, listener: CustomEventBannerListener, serverParameter: String?, size: AdSize, mediationAdRequest: MediationAdRequest, extras: Bundle?) {
        customListener = listener
        val view = AdMobBridge.createPlaceholderView(context, serverParameter)
        if (view != null) {
            listener.onAdLoaded(view)
        } else {
            listener.onAdFailedToLoad(AdMobBridge.noFillError)
        }
    }

    override fun requestInterstitialAd(context: Context, listener: CustomEventInterstitialListener, serverParameter: String?, mediationAdRequest: MediationAdRequest, extras: Bundle?) {
        customListener = listener
        // Same price check and type code 2 as loadInterstitialAd, but the server parameter string
        // arrives directly instead of inside a Bundle.
        if (AdMobBridge.checkPrice(serverParameter, 2)) {
            listener.onAdLoaded()
        } else {
            listener.onAdFailedToLoad(AdMobBridge.noFillError)
        }
    }

    override fun showAd(context: Context) {
        // Uses whichever callback the last successful newer-API load stored, for both interstitial
        // and rewarded ads.
        AdMobBridge.reportAdDisplayed(adCallback)
    }

    override fun showInterstitial() {
        // Legacy counterpart of showAd; uses the listener stored by the latest requestBannerAd or
        // requestInterstitialAd call.
        AdMobBridge.reportEventDisplayed(customListener)
    }
}
