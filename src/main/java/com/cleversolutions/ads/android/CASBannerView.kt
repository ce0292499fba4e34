package com.cleversolutions.ads.android

import android.content.Context
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdManager
import com.cleversolutions.internal.CASBannerInternal

/**
 * A view that shows the banners of a manager; add it to a layout and turn autoload on.
 */
class CASBannerView(context: Context, manager: AdManager?) : CASBannerInternal(context, manager) {

    fun setListener(listener: AdCallback?) {
        this.listener = listener
    }

    fun setAutoloadEnabled(enabled: Boolean) {
        // Only a switch from off to on starts loading; turning it on again does nothing.
        val start = enabled && !autoload
        autoload = enabled
        // A detached view loads later, in onAttachedToWindow.
        if (start && isAttachedToWindow) loadNextAd()
    }
}
