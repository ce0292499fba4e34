/*
 * Wraps one InMobi banner placement as a mediation banner: createBanner builds a fixed-size banner
 * inside a FrameLayout, and the base class reads that container through view. With a bidding unit,
 * preload() runs first and its fetch callbacks report the bid to InMobiBiddingUnit; onRelease
 * later loads that fetched ad through the preload manager. Without bidding, onRelease calls load
 * directly. Load success, load failure and clicks go back to the base class through the inner
 * listener. dispose hands the banner to scheduleTargetDestroy before dropping both references.
 */
package com.cleversolutions.adapters.inmobi

import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import com.cleversolutions.adapters.inmobi.InMobiBiddingUnit.BiddingAgent
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.mediation.BannerAdBase
import com.inmobi.ads.AdMetaInfo
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.ads.InMobiBanner
import com.inmobi.ads.listeners.BannerAdEventListener

internal class InMobiBannerAgent(
        private val placementId: Long, bidding: InMobiBiddingUnit?
) : BannerAdBase(), BiddingAgent {

    /**
     * Keeps the bidding unit, so onRelease can tell a bidding load from a direct load by whether
     * it is null.
     */
    private val listener = BannerListener(bidding)
    private var container: FrameLayout? = null
    private var banner: InMobiBanner? = null
    private var creativeId: String? = null

    override val view: FrameLayout? get() = container

    @MainThread
    fun createBanner(activity: Activity): InMobiBanner {
        try {
            // A banner left from an earlier call is destroyed before its reference is replaced; a
            // failure there is only logged, so the new banner is still built.
            banner?.destroy()
        } catch (t: Throwable) {
            logError("Destroy error: $t")
        }
        // Index 1 gives a leaderboard, 2 a medium rectangle, and any other index, including 0, the
        // default size.
        val size = when (getBannerIndex()) {
            1 -> AdSize.LEADERBOARD
            2 -> AdSize.MEDIUM_RECTANGLE
            else -> AdSize.Default
        }
        val newBanner = InMobiBanner(activity, placementId)
        // With auto refresh and animation off, a new ad appears only when this agent loads again.
        newBanner.setEnableAutoRefresh(false)
        newBanner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF)
        newBanner.setListener(listener)
        banner = newBanner

        // The same pixel size is used for the banner and, copied into RelativeLayout params, for
        // its container.
        val layoutParams = FrameLayout.LayoutParams(
                size.getWidthPixels(activity),
                size.getHeightPixels(activity)
        )
        newBanner.setLayoutParams(layoutParams)
        val container = FrameLayout(activity.applicationContext)
        container.setLayoutParams(RelativeLayout.LayoutParams(layoutParams))
        container.addView(newBanner)
        setContainer(container)

        newBanner.setExtras(InMobiHelper.buildExtras(this))
        return newBanner
    }

    fun setContainer(container: FrameLayout?) {
        this.container = container
    }

    override fun onRelease() {
        // If preload() never ran, for example without bidding, the banner is built here first.
        val banner = banner ?: createBanner(getActivity()!!)
        val bidding = listener.bidding
        // With bidding the ad fetched by preload() is loaded
        if (bidding != null) {
            banner.preloadManager.load()
        } else {
            banner.load(getActivity()!!)
        }
    }

    override fun onInvalidate() {
        releaseResources()
    }

    fun setCreativeId(creativeId: String?) {
        this.creativeId = creativeId
    }

    override fun preload(context: Context, bidding: InMobiBiddingUnit) {
        val banner = banner ?: createBanner(getActivity()!!)
        banner.preloadManager.preload()
    }

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        // Only InMobiBanner targets are destroyed here; any other target gets only the parent
        // handling.
        if (target is InMobiBanner) target.destroy()
    }

    override fun dispose() {
        // References are cleared after the parent cleanup so a later load builds a new banner and
        // container; the banner is destroyed on the main thread.
        super.dispose()
        scheduleTargetDestroy(banner)
        setContainer(null)
        banner = null
    }

    private inner class BannerListener(val bidding: InMobiBiddingUnit?) : BannerAdEventListener() {

        override fun onAdLoadSucceeded(bannerAd: InMobiBanner, adMetaInfo: AdMetaInfo) {
            // The creative id is stored before the load is reported to the base class.
            setCreativeId(adMetaInfo.getCreativeID())
            this@InMobiBannerAgent.onAdLoaded()
        }

        override fun onAdLoadFailed(bannerAd: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
            val error = InMobiHelper.toBidError(adRequestStatus)
            postLoadFailure(error.message, error.code)
        }

        override fun onAdFetchSuccessful(bannerAd: InMobiBanner, adMetaInfo: AdMetaInfo) {
            // Fetch results matter only for bidding; with no bidding unit they are dropped.
            bidding?.onLoadSuccess(this@InMobiBannerAgent, adMetaInfo)
        }

        override fun onAdFetchFailed(bannerAd: InMobiBanner, adRequestStatus: InMobiAdRequestStatus) {
            bidding?.onLoadFailure(this@InMobiBannerAgent, adRequestStatus)
        }

        override fun onAdClicked(bannerAd: InMobiBanner, metaInfo: Map<Any, Any>) {
            this@InMobiBannerAgent.onAdClicked()
        }
    }
}
