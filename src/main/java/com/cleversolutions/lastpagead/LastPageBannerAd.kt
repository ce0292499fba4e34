package com.cleversolutions.lastpagead

import android.content.Context
import android.view.View
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.internal.mediation.WaterfallRequest

/**
 * The app's own ad as a banner of the container's size; it opens the destination on a tap.
 */
internal class LastPageBannerAd(
    context: Context?,
    content: LastPageAdContent,
    waterfall: WaterfallRequest,
    size: AdSize
) : BannerAdBase() {

    /**
     * No view without a context; the click is reported before the destination opens.
     */
    override val view: View? = context?.let {
        LastPageFullscreenAd.createView(it, content) { onAdClicked() }
    }

    init {
        init(AdType.Banner, waterfall, 0.0, null)
        // Takes the container's size rather than a fixed banner size.
        setSizeProvider(size)
        setPriceAccuracy(2)
    }

    /**
     * The same network name as the fullscreen ad.
     */
    override fun getNetworkName(): String = LastPageFullscreenAd.NETWORK
}
