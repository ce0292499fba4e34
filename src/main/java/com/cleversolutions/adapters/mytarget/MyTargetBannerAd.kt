/*
 * Loads and manages a myTarget banner view for the mediation layer. onRelease destroys any earlier
 * view and builds a fresh MyTargetView sized from the banner index. It then loads the view either
 * from the bidder's bid ID or with age and gender targeting, and the listener callbacks report
 * load, click and no-fill to the base class. The view field is cleared and its destruction
 * scheduled both on no-fill and on dispose, and a won bid's notice is sent only once presentation
 * begins.
 */
package com.cleversolutions.adapters.mytarget

import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.BannerAdBase
import com.my.target.ads.MyTargetView

internal class MyTargetBannerAd(
    private val slotId: Int,
    private val bidder: MyTargetBidder?
) : BannerAdBase(), MyTargetView.MyTargetViewListener {

    override var view: MyTargetView? = null

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        if (target is MyTargetView) target.destroy()
    }

    override fun onRelease() {
        val context = getSdk().context
        try {
            // Destroy errors are only logged, so a broken earlier view cannot stop the new one
            // from being built.
            view?.destroy()
        } catch (e: Throwable) {
            logError("Destroy view: $e")
        }
        // Banner index 1 gives 728x90, 2 gives 300x250, and any other index, including 0, falls
        // back to 320x50.
        val adSize = when (getBannerIndex()) {
            1 -> MyTargetView.AdSize.ADSIZE_728x90
            2 -> MyTargetView.AdSize.ADSIZE_300x250
            else -> MyTargetView.AdSize.ADSIZE_320x50
        }
        val myTargetView = MyTargetView(context)
        myTargetView.setSlotId(slotId)
        myTargetView.adSize = adSize
        myTargetView.setRefreshAd(false)
        myTargetView.listener = this
        myTargetView.layoutParams = createLayoutParams()
        view = myTargetView
        // With a bid ID the view loads the won bid directly and skips the targeting params;
        // without one it makes a plain slot load.
        val bidId = bidder?.bidId
        if (bidId != null) {
            logInfo("Load with bid: $bidId")
            myTargetView.loadFromBid(bidId)
        } else {
            myTargetView.customParams.apply {
                val targeting = CAS.defaults
                age = targeting.age
                // Gender values 1 and 2 pass through unchanged; every other value becomes -1.
                gender = when (targeting.gender) {
                    1 -> 1
                    2 -> 2
                    else -> -1
                }
            }
            myTargetView.load()
        }
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onClick(myTargetView: MyTargetView) {
        onAdClicked()
    }

    override fun onLoad(mytarget: MyTargetView) {
        onAdLoaded()
    }

    override fun onNoAd(reason: String, myTargetView: MyTargetView) {
        // The failed view is handed off for deferred destruction and the field is cleared before
        // the failure is reported, so no stale view stays assigned.
        scheduleTargetDestroy(view)
        view = null
        postLoadFailure(reason, 3)
    }

    override fun onShow(myTargetView: MyTargetView) {}

    override fun dispose() {
        super.dispose()
        scheduleTargetDestroy(view)
        view = null
    }

    override fun onPresent() {
        super.onPresent()
        bidder?.notifyBidUsed()
    }
}
