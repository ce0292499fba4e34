/*
 * Shows a Chartboost banner for one location inside a FrameLayout that serves as the mediation
 * view. onInvalidate refuses the location if another live agent already holds it in the adapter's
 * activeBanners. Otherwise onRelease builds a banner sized by the banner index, turns off
 * automatic content refresh, and either reports it loaded at once or starts caching. A load
 * registers this agent in activeBanners and sets pendingShow, so the first onPresent calls show.
 * dispose clears the listener and the banner and removes the registration if it still points to
 * this agent.
 */
package com.cleversolutions.adapters.chartboost

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.chartboost.sdk.Banner.BannerSize
import com.chartboost.sdk.ChartboostBanner
import com.chartboost.sdk.ChartboostBannerListener
import com.chartboost.sdk.Events.ChartboostCacheError
import com.chartboost.sdk.Events.ChartboostCacheEvent
import com.chartboost.sdk.Events.ChartboostClickError
import com.chartboost.sdk.Events.ChartboostClickEvent
import com.chartboost.sdk.Events.ChartboostShowError
import com.chartboost.sdk.Events.ChartboostShowEvent
import com.cleversolutions.adapters.ChartboostAdapter
import com.cleversolutions.ads.mediation.BannerAdBase
import java.lang.ref.WeakReference

class ChartboostBannerAd(
    private val location: String,
    private val adapter: ChartboostAdapter
) : BannerAdBase(),
    ChartboostBannerListener {

    private var container: FrameLayout? = null
    private var banner: ChartboostBanner? = null
    private var adId: String? = null
    /**
     * Set when content loads and cleared on the first present, so show is called at most once per
     * load.
     */
    private var pendingShow = false

    override val view: FrameLayout?
        get() = container

    override fun isReady(): Boolean = super.isReady() && banner != null

    fun setContainer(currentBanner: FrameLayout?) {
        container = currentBanner
    }

    override fun onRelease() {
        val context = getSdk().context
        val size = when (getBannerIndex()) {
            // Index 1 maps to LEADERBOARD and 2 to MEDIUM; any other value maps to STANDARD.
            1 -> BannerSize.LEADERBOARD
            2 -> BannerSize.MEDIUM
            else -> BannerSize.STANDARD
        }
        val newBanner = ChartboostBanner(
            context,
            location,
            size,
            null
        )
        newBanner.setAutomaticallyRefreshesContent(false)
        val params = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The banner wraps its content and is centred horizontally inside the container, which
        // takes the base layout parameters.
        params.gravity = Gravity.CENTER_HORIZONTAL
        val container = FrameLayout(context)
        container.layoutParams = createLayoutParams()
        container.addView(newBanner, params)
        setContainer(container)
        banner = newBanner
        if (newBanner.isCached) {
            newBanner.setListener(this)
            pendingShow = true
            adapter.activeBanners[location] = WeakReference(this)
            onAdLoaded()
        } else {
            // The flag is reset before cache is called, so the first onAdCached callback for this
            // request is handled.
            cacheHandled = false
            newBanner.setListener(this)
            newBanner.cache()
        }
    }

    override fun onInvalidate() {
        val another = adapter.activeBanners[location]?.get()
        // Entries are weak references, so an agent that has been garbage collected no longer
        // blocks the location.
        if (another != null && another != this) {
            onShowFailed("Location $location already requested from another agent.")
        } else {
            releaseResources()
        }
    }

    // region Cache callback
    private var cacheHandled = false

    fun setAdId(adId: String?) {
        this.adId = adId
    }

    override fun onAdCached(event: ChartboostCacheEvent?, error: ChartboostCacheError?) {
        if (cacheHandled) return
        cacheHandled = true
        if (error == null) {
            pendingShow = true
            setAdId(event?.adID)
            adapter.activeBanners[location] = WeakReference(this)
            onAdLoaded()
        } else when (error.code) {
            ChartboostCacheError.Code.NETWORK_FAILURE,
            ChartboostCacheError.Code.INTERNET_UNAVAILABLE -> {
                postLoadFailure("No connection", 2)
            }
            ChartboostCacheError.Code.NO_AD_FOUND -> postLoadFailure("No Fill", 3)
            // Only this failure and BANNER_DISABLED pass a third value to postLoadFailure; the
            // others use the two-argument form.
            ChartboostCacheError.Code.SESSION_NOT_STARTED -> postLoadFailure(
                "Not initialized",
                0,
                100f
            )
            ChartboostCacheError.Code.ASSET_DOWNLOAD_FAILURE,
            ChartboostCacheError.Code.BANNER_VIEW_IS_DETACHED -> postLoadFailure(
                "Bad request",
                0
            )
            ChartboostCacheError.Code.BANNER_DISABLED -> postLoadFailure(
                "Invalid configuration",
                6,
                360f
            )
            else -> postLoadFailure("Internal error", 0)
        }
    }

    override fun onAdClicked(event: ChartboostClickEvent?, error: ChartboostClickError?) {
        if (error == null) {
            onAdClicked()
        } else {
            logError("Click failed: ${error.code.name}")
        }
    }

    override fun onAdShown(event: ChartboostShowEvent?, error: ChartboostShowError?) {
        if (error == null) return
        logError("On Ad Show Error: ${error.code.name}")
        // Show errors other than INTERNAL are marked not to retry; an INTERNAL error keeps the
        // SDK's retry flag unchanged.
        if (error.code != ChartboostShowError.Code.INTERNAL)
            error.shouldRetry = false
    }

    override fun onViewDetached() {
        // The entry is removed only when it points to this agent, so detaching does not drop
        // another agent's claim on the location.
        if (adapter.activeBanners[location]?.get() == this) {
            adapter.activeBanners.remove(location)
        }
    }
    // endregion

    override fun dispose() {
        super.dispose()
        setContainer(null)
        banner?.setListener(null)
        banner = null
        // Reuses the detach logic to free this location in activeBanners.
        onViewDetached()
    }

    override fun onPresent() {
        super.onPresent()
        if (pendingShow) {
            pendingShow = false
            banner?.show()
        }
    }

}
