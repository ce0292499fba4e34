/*
 * Extends MediationAdBase with banner state: a target AdSize, the chosen standard size index, and
 * auto-refresh, priority and lock flags. Size selection stores its pick in bannerIndex, and
 * isSizeSupported relies on that pick afterwards. Several base lifecycle hooks are emptied here.
 * Show failures are turned into load failures, so a banner that fails to present goes back through
 * the retry path.
 */
package com.cleversolutions.ads.mediation

import android.graphics.Point
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdSize
import com.cleversolutions.internal.mediation.WaterfallRequest
import java.util.concurrent.atomic.AtomicBoolean

abstract class BannerAdBase
/**
 * Auto-refresh defaults to true, and JvmOverloads also gives Java callers a no-argument
 * constructor.
 */
@JvmOverloads constructor(private var autoRefresh: Boolean = true) : MediationAdBase() {

    private var sizeProvider: AdSize = AdSize.Default
    private var priorityLoad = false
    private var bannerIndex = -1
    // getLockState returns this same instance, so flag changes are shared with setLockState.
    private var lockState = AtomicBoolean(false)

    abstract val view: View?

    fun setLockState(state: Boolean) = lockState.set(state)

    @MainThread open fun onViewHidden() {}

    @WorkerThread open fun onViewDetached() {}

    override fun onAdShown() {
    }

    @MainThread open fun onHidden() {
        onViewHidden()
    }

    @MainThread open fun present() {
        onPresent()
    }

    @WorkerThread
    fun isSizeSupported(): Boolean {
        // Once a size has been picked, this returns true without checking again, even if the size
        // provider has changed. Otherwise it tries the three standard sizes, and that call also
        // stores the pick.
        return if (bannerIndex > -1) true else {
            findBestSizeIndex(Point(320, 50), Point(728, 90), Point(300, 250)) >= 0
        }
    }

    fun getSizeProvider(): AdSize {
        return sizeProvider
    }

    fun setSizeProvider(sizeProvider: AdSize) {
        this.sizeProvider = sizeProvider
    }

    fun isAutoRefresh(): Boolean {
        return autoRefresh
    }

    fun setAutoRefresh(autoRefresh: Boolean) {
        this.autoRefresh = autoRefresh
    }

    @MainThread
    protected override fun onTargetDestroy(target: Any) {
        // Removes this banner's own view, not the target, from the target's parent, and only when
        // the target is a View inside a ViewGroup.
        if (target is View) {
            (target.parent as? ViewGroup)?.let {
                it.removeView(view)
                logInfo("View removed from parent on Destroy")
            }
        }
    }

    override fun onInvalidate() {
    }

    override fun scheduleDispose() {
    }

    fun isPriorityLoad(): Boolean {
        return priorityLoad
    }

    final override fun onLoadStarted() {
        // Priority is read from the manager only when it is a WaterfallRequest, and it is set
        // before the base load start runs.
        priorityLoad = (getManager() as? WaterfallRequest)?.hasPriority ?: false

        super.onLoadStarted()
    }

    @MainThread
    override fun onPresent() {
    }

    // Sends show failures into the load-failure path with code 3 and the default retry delay.
    override fun onShowFailed(error: String) {
        loadFailed(error)
    }

    fun createLayoutParams(): RelativeLayout.LayoutParams {
        return RelativeLayout.LayoutParams(
            sizeProvider.getWidthPixels(getContext()),
            sizeProvider.getHeightPixels(getContext())
        ).apply {
            addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE)
            addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
        }
    }

    // Picks the largest size that fits into the current size provider
    @WorkerThread
    fun findBestSizeIndex(vararg list: Point): Int {
        val provider = sizeProvider
        var resultSize: Point? = null
        var resultIndex = -1
        for (index in list.indices) {
            val other = list[index]
            // With a 728x90 provider, 320x50 fits and 728x90 fits with a larger area, so 728x90
            // wins. 300x250 is too tall. The result is index 1, and when areas are equal the later
            // entry wins because the test uses <=.
            if (provider.width >= other.x && provider.height >= other.y
                && (resultSize == null
                        || resultSize.x * resultSize.y <= other.x * other.y)
            ) {
                resultIndex = index
                resultSize = other
            }
        }
        // When no size fits, the method returns -1 and the earlier bannerIndex is kept.
        if (resultSize != null) bannerIndex = resultIndex
        return resultIndex
    }

    @WorkerThread
    override fun isReady(): Boolean {
        // A banner also counts as ready only while its view exists.
        return super.isReady() && view != null
    }

    fun getBannerIndex(): Int {
        return bannerIndex
    }

    fun getLockState(): AtomicBoolean {
        return lockState
    }
}
