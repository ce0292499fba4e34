/*
 * Loads a Unity banner sized by the size provider and gives its view to the mediation base.
 * onInvalidate only calls releaseResources, while onRelease builds the view, registers this
 * listener and starts the load. On load failure or dispose, dropView passes the view to
 * scheduleTargetDestroy, and onTargetDestroy destroys it.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.BannerAdBase
import com.unity3d.services.banners.BannerErrorCode
import com.unity3d.services.banners.BannerErrorInfo
import com.unity3d.services.banners.BannerView
import com.unity3d.services.banners.UnityBannerSize

class BannerAdapter(private val placement: String) : BannerAdBase(), BannerView.IListener {

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onRelease() {
        val view = BannerView(
            getActivity(),
            placement,
            UnityBannerSize(getSizeProvider().width, getSizeProvider().height)
        )
        // The view is stored before loading, so a failed load or a dispose can still drop and
        // destroy it.
        bannerView = view
        view.listener = this
        view.load()
    }

    override fun onBannerLoaded(view: BannerView?) {
        onAdLoaded()
    }

    override fun onBannerClick(view: BannerView?) {
        onAdClicked()
    }

    override fun onBannerFailedToLoad(view: BannerView?, info: BannerErrorInfo?) {
        dropView()
        // A null info gives "Unknown error", NO_FILL gets fixed text, and any other code passes
        // the SDK message.
        if (info == null) {
            postLoadFailure("Unknown error", 0)
        } else if (info.errorCode == BannerErrorCode.NO_FILL) {
            postLoadFailure("No Fill", 3)
        } else {
            postLoadFailure(info.errorMessage, 0)
        }
    }

    override fun onBannerLeftApplication(view: BannerView?) {

    }

    override fun dispose() {
        super.dispose()
        dropView()
    }

    private var bannerView: BannerView? = null
    override val view: BannerView?
        get() = bannerView

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        // Only BannerView targets are destroyed here; other targets go only to the base handler.
        if (target is BannerView) {
            target.destroy()
        }
    }

    /**
     * Hands the view to scheduleTargetDestroy before dropping the reference, so destruction runs through
     * onTargetDestroy.
     */
    private fun dropView() {
        scheduleTargetDestroy(view)
        bannerView = null
    }
}
