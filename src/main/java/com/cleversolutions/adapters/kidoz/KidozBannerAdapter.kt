package com.cleversolutions.adapters.kidoz

import android.app.Activity
import android.graphics.Color
import com.cleversolutions.ads.mediation.BannerAdBase
import com.kidoz.sdk.api.ui_views.new_kidoz_banner.c

internal class KidozBannerAdapter : BannerAdBase(),
    com.kidoz.sdk.api.ui_views.kidoz_banner.a_2 {

    var target: c? = null

    override val view: c? get() = target

    /**
     * Set while a load request waits for the load result callback
     */
    private var loadPending = false

    private var failureCount = 0

    override fun onTargetDestroy(target: Any) {
        super.onTargetDestroy(target)
        (target as? c)?.apply {
            // The listener is cleared first so the destroyed view sends no further callbacks to
            // this adapter.
            setKidozBannerListener(null)
            h()
        }
    }

    // ---------------------- AdsListener callback's ----------------------

    override fun a() {
        // On Ad Has Not Been Filled
        if (loadPending) {
            // Only the first result for a pending load is reported; later callbacks are ignored
            // until the next load.
            loadPending = false
            postLoadFailure("No Fill", 3)
        }
    }

    override fun a(message: String) {
        // On Ad Has Failed To Load
        if (loadPending) {
            loadPending = false
            // The first failure is reported normally; the second in a row drops the view, resets
            // the count and waits 560 before the next load.
            if (++failureCount < 2) {
                postLoadFailure(message, 0)
            } else {
                dispose()
                failureCount = 0
                postLoadFailure("Session ignored", 0, 560f)
            }
        }
    }

    override fun b() {
        failureCount = 0
        // On Ad Has Been Successfully Loaded
        val target = target
        // A load result with no view to show cannot be displayed, so it is reported as a load
        // failure with a 120 delay.
        if (target == null) {
            postLoadFailure("Ad loaded but view is null", 0, 120f)
        } else {
            target.setActivity(getContext() as? Activity)
            target.setLayoutParams(createLayoutParams())
            target.setBackgroundColor(Color.TRANSPARENT)
            target.q()
            onAdLoaded()
        }
    }

    override fun c() {
        // On User Has Clicked To Close The Ad
        logError("Banner closed callback")
    }

    override fun dispose() {
        super<BannerAdBase>.dispose()
        scheduleTargetDestroy(target)
        target = null
    }

    override fun onRelease() {
        // Each load destroys the view of the load before, if any, and builds a new banner view
        // placed at bottom center and sets it as target.
        scheduleTargetDestroy(target)
        com.kidoz.sdk.api.ui_views.new_kidoz_banner.c(getContext()).apply {
            setActivity(this@KidozBannerAdapter.getContext() as? Activity)
            setBannerPosition(com.kidoz.sdk.api.ui_views.new_kidoz_banner.a_2.BOTTOM_CENTER)
            setKidozBannerListener(this@KidozBannerAdapter)
            p()
            this@KidozBannerAdapter.target = this
            loadPending = true
            // If the new view reports ready at once it is shown directly, otherwise a load is
            // requested and the result arrives through the callbacks.
            if (j()) onAdLoaded() else l()
        }
    }

    override fun onInvalidate() {
        releaseResources()
    }
}
