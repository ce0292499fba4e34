package com.cleversolutions.internal

import android.content.Context
import android.widget.FrameLayout
import androidx.annotation.MainThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.content.BannerAd
import com.cleversolutions.internal.mediation.MediationController

/**
 * The container a banner is shown in. With autoload on, it asks its manager for a banner once it
 * is attached to a window, and for the next one after each banner has been shown for the banner
 * refresh interval, or after a failure.
 */
abstract class CASBannerInternal(context: Context, var manager: AdManager?) : FrameLayout(context) {

    /**
     * Taken once, when the view is built, from the manager; without one it is 320x50.
     */
    var size: AdSize = manager?.getDefaultAdSize() ?: AdSize.Default
    internal var listener: AdCallback? = null
    internal var autoload = false
    private var current: BannerAd? = null
    /**
     * One instance, so removeCallbacks can cancel a pending reload.
     */
    private val reload = Runnable { loadNextAd() }

    @MainThread
    fun loadNextAd() {
        // Cancels a pending reload, so a manual load does not start a second one.
        removeCallbacks(reload)
        (manager as? MediationController)?.showContainer(this, current)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (autoload) loadNextAd()
    }

    override fun onDetachedFromWindow() {
        // A detached view schedules no more reloads; onAttachedToWindow restarts loading only with
        // autoload on.
        removeCallbacks(reload)
        super.onDetachedFromWindow()
    }

    internal fun isWaitingForAd(): Boolean = autoload && isAttachedToWindow

    internal fun isLastPageDisabled(): Boolean = false

    /**
     * Called on the worker thread; the listener hears of the error on the main thread.
     */
    internal fun notifyFailed(error: AdError) {
        CallScheduler.postMain {
            listener?.onShowFailed(error.message)
            // After a failure, the retry comes only after the full refresh interval.
            scheduleReload()
        }
    }

    @MainThread
    internal fun showBanner(content: BannerAd) {
        val previous = current
        // The listener is set before attach, so events raised during attach reach it.
        content.callback = listener
        // The content replaces the current banner only on a successful attach; on failure the old
        // one stays.
        if (content.attach(this)) {
            current = content
            // Showing the same content again must not destroy it.
            if (previous != null && previous !== content) {
                previous.detach(this, false)
                previous.destroy()
            }
            scheduleReload()
        }
    }

    internal fun cancelLoading() {
        removeCallbacks(reload)
    }

    @MainThread
    internal fun onAttachFailed() {
        scheduleReload()
    }

    private fun scheduleReload() {
        removeCallbacks(reload)
        // The interval is in seconds, so 30 schedules the reload in 30000 ms. Without autoload
        // only the pending reload is cancelled.
        if (autoload) postDelayed(reload, CAS.settings.bannerRefreshInterval * 1000L)
    }
}
