package com.cleversolutions.adapters.mintegral

import android.view.View
import com.cleversolutions.ads.mediation.j
import com.mbridge.msdk.mbbid.out.BannerBidRequestParams
import com.mbridge.msdk.out.BannerAdListener
import com.mbridge.msdk.out.BannerSize
import com.mbridge.msdk.out.MBBannerView
import com.mbridge.msdk.out.MBridgeIds

class BannerBidAdapter(
    private val requestParams: BannerBidRequestParams,
    private val bidToken: String
) : j(), BannerAdListener {

    private var bannerView: MBBannerView? = null
    override fun u0(): MBBannerView? = bannerView

    override fun V(target: Any) {
        super.V(target)
        // Only an MBBannerView target is released; any other target goes to super.V() alone.
        if (target is MBBannerView) {
            target.release()
        }
    }

    override fun X() {
        val view = MBBannerView(B())
        // The view starts as GONE, and nothing in this class changes its visibility.
        view.visibility = View.GONE
        view.init(
            BannerSize(5,
                requestParams.width, requestParams.height),
            requestParams.getmPlacementId(), requestParams.getmUnitId()
        )
        view.setBannerAdListener(this)
        view.layoutParams = o0()
        // The field is set before loadFromBid, so a callback fired during that call still finds
        // the view through u0().
        bannerView = view
        view.loadFromBid(bidToken)
    }

    override fun Y() {
        Z()
    }

    override fun closeFullScreen(mBridgeIds: MBridgeIds?) {
        A0(false)
    }

    override fun onCloseBanner(mBridgeIds: MBridgeIds?) {
    }

    override fun onLoadFailed(mBridgeIds: MBridgeIds?, reason: String?) {
        w(u0())
        // The field is cleared after the view is handed to w(), so later u0() calls return null
        // instead of the failed view.
        bannerView = null
        val error = BidErrorMapper.mapError(reason)
        U(error.b(), error.a())
    }

    override fun onLoadSuccessed(mBridgeIds: MBridgeIds?) {
        onAdLoaded()
    }

    override fun onLogImpression(mBridgeIds: MBridgeIds?) {
    }

    override fun showFullScreen(mBridgeIds: MBridgeIds?) {
        A0(true)
    }

    override fun onClick(mBridgeIds: MBridgeIds?) {
        onAdClicked()
    }

    override fun onLeaveApp(mBridgeIds: MBridgeIds?) {
    }

    override fun x() {
        super.x()
        w(u0())
        // The field is cleared after w(), so the released view is never returned again.
        bannerView = null
    }
}
