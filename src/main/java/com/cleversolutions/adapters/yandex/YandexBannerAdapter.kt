/*
 * Adapts a Yandex BannerAdView to BannerAdBase. onInvalidate calls releaseResources. onRelease
 * destroys the current view, builds a new one sized from the size provider, sets this adapter as
 * its listener and starts a load with the shared targeting request. A failed load and dispose both
 * pass the view to scheduleTargetDestroy and clear the field, and onTargetDestroy detaches the
 * listener before destroying the view. Leaving the app and returning to it toggle setLockState.
 */
package com.cleversolutions.adapters.yandex

import android.view.View
import com.cleversolutions.ads.mediation.BannerAdBase
import com.yandex.mobile.ads.banner.AdSize
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

class YandexBannerAdapter(
    private val placementId: String
) : BannerAdBase(), BannerAdEventListener {
    private var bannerView: BannerAdView? = null

    private fun resolveAdUnitId(): String {
        // Demo IDs
        return if (isDemoAdMode()) {
            when (getBannerIndex()) {
                0 -> "R-M-DEMO-320x50"
                1 -> "R-M-DEMO-728x90"
                2 -> "R-M-DEMO-300x250"
                else -> "R-M-DEMO-320x50"
            }
        } else {
            placementId
        }
    }

    fun setBannerView(bannerView: BannerAdView?) {
        this.bannerView = bannerView
    }

    override val view: BannerAdView? get() {
        return bannerView
    }

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? BannerAdView)?.let {
            it.setBannerAdEventListener(null)
            it.destroy()
        }
    }

    override fun onRelease() {
        // A failure while destroying the old view is only logged, so a new view is still built.
        view?.let {
            try {
                it.setBannerAdEventListener(null)
                it.destroy()
            } catch (t: Throwable) {
                logError("Destroy view: $t")
            }
        }
        setBannerView(null)
        // VISIBLE is set and read back, and the method throws if the view does not keep it. The
        // throw leaves onRelease before any ad unit, listener or load is set.
        val bannerView = BannerAdView(getContext()).apply {
            visibility = View.VISIBLE
            if (visibility != View.VISIBLE) {
                throw Error("Ad blocked by OS")
            }
        }
        setBannerView(bannerView)
        bannerView.setAdUnitId(resolveAdUnitId())
        bannerView.setAdSize(
            if (getSizeProvider().isFlexible) AdSize.flexibleSize(
                getSizeProvider().width,
                getSizeProvider().height
            ) else {
                AdSize(getSizeProvider().width, getSizeProvider().height)
            }
        )
        bannerView.setBannerAdEventListener(this)
        bannerView.layoutParams = createLayoutParams()
        bannerView.loadAd(createAdRequest())
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onAdFailedToLoad(adRequestError: AdRequestError) {
        // The failed view is scheduled for destruction and cleared, so view stays null until the
        // next onRelease.
        scheduleTargetDestroy(view)
        setBannerView(null)
        handleRequestError(adRequestError)
    }

    override fun onImpression(impressionData: ImpressionData?) {
        logInfo("Impression data: " + impressionData?.getRawData())
    }

    override fun onLeftApplication() {
        // The lock is set when the user leaves the app from the ad and cleared on return.
        setLockState(true)
    }

    override fun onReturnedToApplication() {
        setLockState(false)
    }

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(view)
        setBannerView(null)
    }
}
