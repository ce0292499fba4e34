/*
 * Keeps a queue of banner containers waiting for an ad of one size, and hands each loaded ad,
 * error or last-page ad to them. loadBanner drops any earlier entry for a container, queues it and
 * starts a request. stopRetry pops containers from the back until one still matches size and
 * owner, and shows the ready ad there. finishWithError sends an error or a last-page ad to every
 * queued container. Containers are held weakly, so collected views fall out on any queue pass;
 * showBanner is posted to the main thread while the queue work is marked for the worker thread.
 */
package com.cleversolutions.internal.mediation

import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdError
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.mediation.BannerAdBase
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.content.BannerAd
import com.cleversolutions.lastpagead.LastPageBannerAd
import java.lang.ref.WeakReference

internal class BannerQueueManager(
    type: AdType,
    data: AdsSettingsData,
    waterfallData: IntArray,
    adSize: AdSize
) : AdRequestManager(type, data, waterfallData, adSize) {

    /**
     * Weak references keep a destroyed container from being held alive, and processQueue prunes
     * cleared ones.
     */
    private val loadQueue = ArrayList<WeakReference<CASBannerInternal>>()
    val adSize: AdSize = adSize

    // -------- REQUEST PROCESSING ---------

    @WorkerThread
    private fun processQueue(mode: Int, vararg data: Any) {
        // The queue is compacted in place: i is the write position, kept entries shift down, and
        // the tail from i is deleted afterwards. For example, [A, cleared, B] in mode 2 with A
        // keeps only B at index 0 (i=1), then indexes 2 and 1 are removed.
        var i = 0
        val to = loadQueue.size
        if (to > 0) {
            var readIndex = 0
            while (true) {
                val ref = loadQueue[readIndex]
                val view = ref.get()
                var remove = false
                when (mode) {
                    0 -> { // Finish listeners with error
                        if (view == null || view.size != adSize || view.manager != owner)
                            remove = true
                        else if (data.size > 1)
                            // A container shown the last-page ad stays queued.
                            showLastPage(data[1] as LastPageAdContent, view, false)
                        else {
                            view.notifyFailed(data[0] as AdError)
                            // After a failure callback a container stays queued only while it
                            // still reports waiting for an ad.
                            remove = !view.isWaitingForAd()
                        }
                    }
                    1 -> { // Remove listeners of the given size
                        remove = view == null || view.size == data[0]
                    }
                    2 -> { // Remove exists listener from queue if has
                        remove = view == null || view == data[0]
                    }
                }

                if (!remove) {
                    if (i != readIndex) loadQueue[i] = ref
                    i++
                }
                readIndex++
                if (readIndex >= to) break
            }
        }
        // Remove all remaining items if needed
        if (i < loadQueue.size) {
            var index = loadQueue.lastIndex
            if (i <= index) do {
                loadQueue.removeAt(index)
            } while (index-- != i)
        }
    }

    @WorkerThread
    private fun showAd(unit: BannerAdBase, view: CASBannerInternal, performLoad: Boolean) {
        // A unit with no view is marked failed, scheduled for retry and disposed, and the
        // container goes back through loadBanner to get another ad.
        if (unit.view == null) {
            unit.logError("Show failed: view is Null")
            unit.setLoadError("View is Null")
            unit.scheduleRetry(120000L, 3)
            unit.disposeSafely()
            loadBanner(view, null)
            return
        }

        // Content is shown on the main thread, and a throw from showBanner cancels the container's
        // loading.
        val content = BannerAd(unit, this, null)
        unit.setContentListener(content)
        CallScheduler.postMain {
            try {
                // Show ad in listener
                view.showBanner(content)
            } catch (ex: Throwable) {
                logWarning("Show failed: $ex")
                view.cancelLoading()
            }
        }
        // Performing next request
        if (performLoad && loadQueue.isNotEmpty()) {
            resetState()
            performRequest()
        }
    }

    override fun retryRequest() {
        if (loadQueue.isNotEmpty()) performRequest()
    }

    /**
     * Moves each live container from another banner manager into this one through loadBanner,
     * which rejects any whose size or owner differ, then empties the other queue.
     */
    override fun onManagerRequest(manager: AdRequestManager) {
        if (manager !is BannerQueueManager) return
        for (ref in manager.loadQueue) {
            loadBanner(ref.get() ?: continue, null)
        }
        manager.loadQueue.clear()
    }

    override fun stopRetry() {
        super.stopRetry()
        while (loadQueue.isNotEmpty()) {
            // Containers are served last in, first out. The first matching one ends the method,
            // even if no banner ad is ready, leaving older entries queued, and mismatched ones are
            // cancelled and dropped.
            val view = loadQueue.removeLast().get()
            if (view != null) {
                if (view.size == adSize && view.manager == owner) {
                    val agent = pollReadyAd(true)
                    (agent as? BannerAdBase)?.let {
                        showAd(it, view, true)
                        return
                    }
                    logWarning("Loaded invalid banner")
                    return
                }
                logWarning("Invalid view removed from queue with size ${view.size} and manager ${view.manager?.getMediationId()}")
                view.cancelLoading()
            }
        }
        logMessage("Loaded but listener of Banner Container is not found")
    }

    @WorkerThread
    private fun showLastPage(content: LastPageAdContent, view: CASBannerInternal, performLoad: Boolean) {
        showAd(LastPageBannerAd(
            view.context, content, waterfallController,
            view.size
        ), view, performLoad)
    }

    @WorkerThread
    fun loadBanner(container: CASBannerInternal, ad: BannerAd?) {
        // Mode 2 removes an earlier entry for this container, so it is never queued twice.
        processQueue(2, container)
        if (container.size != adSize) {
            logWarning("Try load not match ad size")
            return
        }
        val manager = owner
        if (manager == null || container.manager != manager) {
            logWarning("Try load not match mediation manager")
            return
        }
        ad?.reportImpression()
        // With banners disabled the container is still queued for a later request, but it is told
        // of failure at once.
        if (!manager.isAdTypeEnabled(AdType.Banner)) {
            logWarning("Load Banner Ad canceled. Banner placement is disabled.")
            // Save view for proceeding after allow
            loadQueue.add(WeakReference(container))
            container.notifyFailed(AdError(1002))
            return
        }
        // Store view till not loaded to handle callbacks
        loadQueue.add(WeakReference(container))
        // Assign Context for new work
        container.context?.let { contextRef = WeakReference(it) }
        // Show LastPageAd for all
        if (!container.isLastPageDisabled()) try {
            manager.lastPageAdContent?.let {
                showLastPage(it, container, true)
                return
            }
        } catch (ex: Throwable) {
            Logger.error("Catch Banner LastPage impression error:" + ex.javaClass.name, ex)
        }
        resetState()
        performRequest()
    }

    @WorkerThread
    fun updateSize(size: AdSize) {
        // Mode 1 drops containers whose size equals the given size.
        processQueue(1, size)
    }

    override fun finishWithError(code: Int) {
        super.finishWithError(code)
        val error = AdError(code)
        // With a last-page ad available, each valid container is shown it instead of receiving the
        // error.
        val lastPageAd = owner?.lastPageAdContent
        if (lastPageAd != null) processQueue(0, error, lastPageAd)
        else processQueue(0, error)
    }

    override val adTypeName: String get() {
        return "Banner$adSize"
    }
}
