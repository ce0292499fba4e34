package com.cleversolutions.adapters.admob

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.view.View
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdSize as CasAdSize
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.ads.mediation.ContextProvider
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError

class AdMobBannerAgent(
    private val adUnitId: String,
    private val requestBuilder: AdRequest.Builder,
    private val refreshEnabled: Boolean
) : BannerAdBase(refreshEnabled) {

    private var adView: AdView? = null

    private fun resolveAdSize(adSize: CasAdSize, contextProvider: ContextProvider): AdSize {
        return when {
            adSize == CasAdSize.BANNER -> AdSize.BANNER
            adSize == CasAdSize.LEADERBOARD -> AdSize.LEADERBOARD
            adSize == CasAdSize.MEDIUM_RECTANGLE -> AdSize.MEDIUM_RECTANGLE

            adSize.isAdaptive() -> {
                AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    contextProvider.context,
                    adSize.width
                )
            }
            else -> AdSize.BANNER
        }
    }

    override val view: AdView? get() = adView

    fun setAdView(view: AdView?) {
        adView = view
    }

    override fun loadFailed(message: String?, loadTime: Float) {
        scheduleTargetDestroy(view)
        setAdView(null)
        super.loadFailed(message, loadTime)
    }

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? AdView)?.destroy()
    }

    @MainThread
    @SuppressLint("MissingPermission")
    override fun onRelease() {
        val bannerView = view!!
        bannerView.visibility = View.VISIBLE
        if (bannerView.visibility != View.VISIBLE) {
            throw Error("Ad blocked by OS")
        }
        bannerView.pause()
        bannerView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                handleLoaded(bannerView.responseInfo)
            }

            override fun onAdClicked() {
                this@AdMobBannerAgent.onAdClicked()
            }

            override fun onAdClosed() {
                scheduleDispose()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                applyLoadError(error)
            }

            override fun onAdOpened() {
                onAdShown()
            }
        }
        bannerView.loadAd(requestBuilder.build())
    }

    override fun onInvalidate() {
        if (view == null) {
            scheduleTargetDestroy(view)
            setAdView(AdView(getSdk().context).apply {
                setBackgroundColor(Color.TRANSPARENT)
                adSize = resolveAdSize(getSizeProvider(), getSdk())
                adUnitId = this@AdMobBannerAgent.adUnitId
            })
        }
        if (!refreshEnabled)
            setAutoRefresh(isPriorityLoad() || getCasInstance().apiLevel < Build.VERSION_CODES.R)
        releaseResources()
    }

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(view)
        setAdView(null)
    }

    override fun onHidden() {
        view?.pause()
        super.onHidden()
    }

    override fun onPresent() {
        super.onPresent()
        view!!.resume()
    }
}
