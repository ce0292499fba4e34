/*
 * Loads one Pangle express banner and gives its rendered view to the mediation base. onInvalidate
 * sends the slot request with this object as the listener. onNativeExpressAdLoad then renders the
 * first returned ad and attaches click handling, and only onRenderSuccess stores the view and
 * reports the load. Request errors and render errors are reported through different paths, and
 * dispose clears the stored view.
 */
package com.cleversolutions.adapters.pangle

import android.view.View
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.cleversolutions.ads.mediation.BannerAdBase

internal class ExpressBannerAdapter(private val unitId: String, private val bid: String?) :
    BannerAdBase(),
    TTAdNative.NativeExpressAdListener,
    TTNativeExpressAd.AdInteractionListener {

    override fun onInvalidate() {
        val builder = AdSlot.Builder().apply {
            setCodeId(unitId)
            setNativeAdType(1)
            setAdCount(1)
            withBid(bid)
        }
        // Banner index 2 is the 300x250 size
        if (getBannerIndex() == 2)
            builder.setExpressViewAcceptedSize(300f, 250f)
        else builder.setExpressViewAcceptedSize(320f, 50f)
        TTAdSdk.getAdManager().createAdNative(getContext()).loadBannerExpressAd(builder.build(), this)
    }

    override fun onError(code: Int, message: String?) {
        // Only code -16 passes 5f as the second argument; every other code passes -1f, and a null
        // message appears as "null" in the text.
        loadFailed(
            message + " Code: $code",
            if (code == -16) 5f else -1f)
    }

    override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>?) {
        // Only the first ad is used; a null or empty list is reported as no fill.
        if (!ads.isNullOrEmpty()) {
            // A successful load is not reported here; the result of render arrives later, in
            // onRenderSuccess or onRenderFail.
            ads[0].render()
            ads[0].setExpressInteractionListener(this)
        } else loadFailed("No Fill")
    }

    override fun onRenderSuccess(bannerView: View, width: Float, height: Float) {
        // The view is stored before onAdLoaded, so the view property is already set when the load
        // is reported.
        setBannerView(bannerView)
        onAdLoaded()
    }

    override fun onRenderFail(view: View?, message: String?, code: Int) {
        handleError(code, message)
    }

    override fun onAdShow(view: View?, type: Int) {

    }

    override fun onAdClicked(view: View?, type: Int) {
        onAdClicked()
    }

    override fun onAdDismiss() {

    }

    override fun dispose() {
        super.dispose()
        setBannerView(null)
    }

    private var bannerView: View? = null
    override val view: View?
        get() = bannerView

    fun setBannerView(view: View?) {
        bannerView = view
    }
}
