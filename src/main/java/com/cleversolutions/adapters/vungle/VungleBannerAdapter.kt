/*
 * Adapts a Vungle banner placement to BannerAdBase. onInvalidate asks Banners to load the
 * placement at a size picked from the banner index, and the onAdLoad callback then fetches the
 * VungleBanner, wraps it in a new RelativeLayout container and reports the ad loaded. The banner
 * is attached to that container and rendered only later, in onPresent, and renderPending marks
 * that this step is still due. dispose hands the banner to scheduleTargetDestroy, and
 * onTargetDestroy then destroys it and empties the container.
 */
package com.cleversolutions.adapters.vungle

import android.widget.RelativeLayout
import com.cleversolutions.ads.mediation.BannerAdBase
import com.vungle.warren.AdConfig
import com.vungle.warren.BannerAdConfig
import com.vungle.warren.Banners
import com.vungle.warren.LoadAdCallback
import com.vungle.warren.PlayAdCallback
import com.vungle.warren.VungleBanner
import com.vungle.warren.error.VungleException

class VungleBannerAdapter(
    private val placementId: String,
    private val adMarkup: String?
) : BannerAdBase(), LoadAdCallback, PlayAdCallback {
    private var bannerContainer: RelativeLayout? = null
    private var banner: VungleBanner? = null
    private var renderPending = false

    /**
     * Both the load request and getBanner build their config here, so they ask for the same size.
     * Indexes 0, 1 and 2 map to banner, leaderboard and MREC, and any other index, including a
     * negative one, falls back to BANNER_SHORT.
     */
    private fun createBannerConfig(): BannerAdConfig {
        val adSize = when (getBannerIndex()) {
            0 -> AdConfig.AdSize.BANNER
            1 -> AdConfig.AdSize.BANNER_LEADERBOARD
            2 -> AdConfig.AdSize.VUNGLE_MREC
            else -> AdConfig.AdSize.BANNER_SHORT
        }
        return BannerAdConfig(adSize)
    }

    private fun handleBannerLoad(placement: String?) {
        // A load callback for another placement is logged and ignored, and this load keeps waiting
        // for its own callback.
        if (placement != placementId) {
            logError("Loaded wrong Ad format placement: $placement")
            return
        }
        // getBanner may return null, and that case is reported as "Banner not found" through
        // loadFailed.
        banner = Banners.getBanner(placementId, adMarkup, createBannerConfig(), this)
        banner?.let {
            it.disableLifeCycleManagement(true)
            setBannerContainer(RelativeLayout(getContext()).apply {
                layoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                )
            })
            // Set only after the container exists, so onPresent can rely on view being non-null
            // while the flag is true.
            renderPending = true
            onAdLoaded()
        } ?: loadFailed("Banner not found")
    }

    fun setBannerContainer(container: RelativeLayout?) {
        bannerContainer = container
    }

    /**
     * The ad view is the wrapping container, not the VungleBanner itself.
     */
    override val view: RelativeLayout? get() {
        return bannerContainer
    }

    override fun isReady(): Boolean {
        // Readiness also needs a banner object, which a null getBanner result or dispose leaves
        // unset.
        return super.isReady() && banner != null
    }

    override fun onTargetDestroy(target: Any) {
        (target as? VungleBanner)?.destroyAd()
        view?.removeAllViews()
    }

    override fun onInvalidate() {
        Banners.loadBanner(placementId, adMarkup, createBannerConfig(), this)
    }

    override fun creativeId(creativeId: String?) {}
    override fun onAdClick(placement: String?) {
        if (placement == placementId) {
            onAdClicked()
        }
    }

    override fun onAdEnd(placement: String?) {}
    override fun onAdEnd(placement: String?, completed: Boolean, isCTAClicked: Boolean) {}
    override fun onAdLeftApplication(placement: String?) {}
    override fun onAdLoad(placement: String?) {
        // Any throw while building the banner or its container becomes a load failure and does not
        // propagate out of the SDK callback.
        try {
            handleBannerLoad(placement)
        } catch (t: Throwable) {
            loadFailed(t.toString())
        }
    }

    override fun onAdRewarded(placement: String?) {}
    override fun onAdStart(placement: String?) {}
    override fun onAdViewed(placement: String?) {}
    override fun onError(placement: String?, exception: VungleException?) {
        if (placement == placementId)
            handleError(exception)
    }

    override fun dispose() {
        super.dispose()
        // Clearing the field after scheduling makes isReady false and turns onPresent into a
        // no-op.
        scheduleTargetDestroy(banner)
        banner = null
    }

    override fun onPresent() {
        super.onPresent()
        val target = banner
        // The flag keeps a repeated present from adding the same banner to the container twice or
        // rendering it again.
        if (target != null && renderPending) {
            val parent = view!!
            target.setAdVisibility(true)
            target.layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
            )
            parent.addView(target)
            target.renderAd()
            renderPending = false
        }
    }
}
