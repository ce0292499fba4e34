package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.BannerAdBase
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class BannerBidAdapter(
    private val requestParams: BannerBidRequestParams,
    private val bidToken: String
) : BannerAdBase(), BannerAdListener {

    private var bannerView: MBBannerView? = null
    override val view: MBBannerView? get() = bannerView

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        // Only an MBBannerView target is released; any other target goes to super.onTargetDestroy() alone.
        if (target is MBBannerView) {
            target.release()
        }
    }

    override fun onRelease() {
        val view = MBBannerView(getContext())
        // The view starts as GONE, and nothing in this class changes its visibility.
        view.visibility = View.GONE
        view.init(
            BannerSize(5,
                requestParams.width, requestParams.height),
            requestParams.getmPlacementId(), requestParams.getmUnitId()
        )
        view.setBannerAdListener(this)
        view.layoutParams = createLayoutParams()
        // The field is set before loadFromBid, so a callback fired during that call still finds
        // the view through view.
        bannerView = view
        view.loadFromBid(bidToken)
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
        setLockState(false)
    }

    override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
    }

    override fun onLoadFailed(mBridgeIds: MBridgeIds?, reason: String?) {
        scheduleTargetDestroy(view)
        // The field is cleared after the view is handed to scheduleTargetDestroy(), so later view reads return null
        // instead of the failed view.
        bannerView = null
        val error = BidErrorMapper.mapError(reason)
        postLoadFailure(error.message, error.code)
    }

    override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLogImpression(mBridgeIds: MBridgeIds?) {
    }

    override fun showFullScreen(mBridgeIds: MBridgeIds?) {
        setLockState(true)
    }

    override fun onClick(mBridgeIds: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
    }

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(view)
        // The field is cleared after scheduleTargetDestroy(), so the released view is never returned again.
        bannerView = null
    }
}
