/*
 * Holds the shared lifecycle state of one mediated ad: the loaded flag, error and price data, and
 * a weakly held manager and listeners. Network code reports events through onAdLoaded, loadFailed
 * or postLoadFailure, onAdShown and onShowFailed. Most of these events are posted through
 * CallScheduler as ActionRunnable ids onto a worker or the main thread. A successful load ends in
 * reset, which checks isReady again before notifying. A failed load ends in handleLoadFailure,
 * which schedules a retry and then tells either the content listener or the mediation listener.
 */
package com.cleversolutions.ads.mediation

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.annotation.AnyThread
import androidx.annotation.MainThread
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.content.AdContent
import com.cleversolutions.internal.mediation.MediationCallback
import com.cleversolutions.internal.mediation.MediationLogger
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.RetryController
import java.lang.ref.WeakReference
import java.util.concurrent.Callable

abstract class MediationAdBase : RetryController(), Ad, AdWrapperListener {

    private var loaded = false
    internal var waterfallIndex = 0
    /**
     * The manager and both listeners are held weakly, so their getters return null once the
     * referents are collected, and every notification is then skipped.
     */
    private var mediationListener: WeakReference<MediationCallback>? = null
    private var contentListener: WeakReference<AdContent>? = null
    private var manager: WeakReference<MediationLogger>? = null
    private var adInfo: AdUnitInfo? = null
    private var adType: AdType = AdType.None
    private var loadError: String? = null
    /**
     * Stays at -1.0 until init receives a price above -0.1, and getEcpm returns it as it stands;
     * getState returns priceAccuracy.
     */
    private var price = -1.0
    private var priceAccuracy = 0
    private var errorCode = -1

    /**
     * Disposes first, then reports to the manager, then tells the content listener that the ad
     * closed; dispose errors are only logged.
     */
    @WorkerThread
    private fun disposeAndNotify() {
        disposeSafely()
        getManager()?.reportAd(this)
        getContentListener()?.onAdClosed(this)
    }

    /**
     * Clears the load error and replaces manager, type and unit. The loaded flag and error code
     * are left as they are, and a price not above -0.1 keeps the previous price.
     */
    @WorkerThread
    fun init(type: AdType, manager: MediationLogger, price: Double, unit: AdUnitInfo?) {
        loadError = null
        setManager(manager)
        adType = type
        adInfo = unit
        if (price > -0.1) {
            this.price = price
        }
    }

    /**
     * Runs on a worker for every load failure, including the case where reset finds the ad loaded
     * but not ready (code 1001).
     */
    @WorkerThread
    fun handleLoadFailure(
        error: String?,
        code: Int,
        reloadInSeconds: Float,
        retryState: Int,
        disposeOnFailure: Boolean
    ) {
        logToManager("Failed to load: $error [${getElapsedTime()} millis]", true)
        loaded = false
        loadError = error
        errorCode = code
        // Retry delay in milliseconds depends on the error code
        scheduleRetry(
            when (code) {
                // Code 2 waits 10 s, codes 6 and 1004 wait 6 minutes, and any other code uses
                // reloadInSeconds truncated to whole seconds. For example, 2.7f gives 2000 ms and
                // the default -1f gives -1000 ms.
                2 -> 10000L
                6, 1004 -> 360000L
                else -> reloadInSeconds.toLong() * 1000L
            }, retryState
        )
        getManager()?.reportAd(this)
        val content = getContentListener()
        // A banner with a content listener skips this block and falls through to onFailed without
        // being disposed. For any other ad, a content listener that is present gets onShowFailed,
        // and the mediation listener is not told.
        when {
            (this !is BannerAdBase || content == null) -> {
                if (disposeOnFailure) disposeSafely()
                if (content != null) {
                    content.onShowFailed(this, error ?: "Failed load")
                    return
                }
            }
        }
        getMediationListener()?.onFailed(this)
    }

    @WorkerThread
    fun disposeSafely() {
        try {
            dispose()
        } catch (ex: Throwable) {
            logError("Dispose error: $ex")
        }
    }

    /**
     * Starts a load at once, without the waterfall's timeout.
     */
    @WorkerThread
    fun load() = onLoadStarted()

    /**
     * Clears loaded before posting action 13, so isReady is false while the show is pending.
     */
    @WorkerThread
    fun showAsync() {
        loaded = false
        CallScheduler.postMain(ActionRunnable(13))
    }

    /**
     * onInvalidate runs after the controller restarts. Loaded is cleared only if the state is then
     * something other than idle.
     */
    @WorkerThread
    override fun onLoadStarted() {
        super.onLoadStarted()
        onInvalidate()
        if (state != STATE_IDLE) loaded = false
    }

    /**
     * Load success, reached through action 0 from onAdLoaded. It sets loaded and clears the error
     * fields before the base reset, then checks isReady again. A subclass that reports not ready
     * turns the success into a failure with code 1001 and disposal.
     */
    @WorkerThread
    final override fun reset() {
        logInfo("Loaded [${getElapsedTime()} millis]")
        loaded = true
        loadError = null
        errorCode = -1
        super.reset()
        if (isReady()) {
            getManager()?.reportAd(this)
            getMediationListener()?.onLoaded(this)
        } else {
            handleLoadFailure("Loaded but not cached", 1001, -1F, 3, true)
        }
    }

    /**
     * Load timeout: marks the controller failed, then reports through onFailed like
     * handleLoadFailure.
     */
    final override fun setFailed() {
        // Within this method no error text or code is stored, nothing is disposed and the content
        // listener is not told.
        super.setFailed()
        logToManager("Load timeout", true)
        getManager()?.reportAd(this)
        getMediationListener()?.onFailed(this)
    }

    /**
     * Calling this on a subclass that does not override it throws NotImplementedError.
     */
    @WorkerThread
    override fun onWrapper(wrapper: MediationNetwork) {
        throw NotImplementedError()
    }

    @AnyThread
    protected fun scheduleTargetDestroy(target: Any?) {
        if (target == null) return
        try {
            // The target is passed as a Callable, and its call() runs onTargetDestroy for action
            // 22; scheduling errors are only logged.
            CallScheduler.callOnMain(15L, ActionRunnable(22, target))
        } catch (ex: Throwable) {
            logError(ex.toString())
        }
    }

    /**
     * Clears loaded, so isReady is false after any dispose that reaches this base implementation.
     */
    @WorkerThread
    open fun dispose() {
        loaded = false
        logToManager("Disposed", true)
    }

    open fun loadFailed(
        error: String?,
        reloadInSeconds: Float = -1f
    ) = postLoadFailure(error, 3, reloadInSeconds)

    /**
     * Posts to a worker with retry state 3 and asks for disposal. handleLoadFailure carries out
     * the disposal unless the ad is a banner with a content listener.
     */
    open fun postLoadFailure(
        error: String?,
        code: Int,
        reloadInSeconds: Float = -1f
    ) = CallScheduler.postWorker { handleLoadFailure(error, code, reloadInSeconds, 3, true) }


    /**
     * True only after a successful reset that has not been followed by a show, dispose, failure or
     * non-idle restart, and only while the state is idle.
     */
    @AnyThread
    open fun isReady(): Boolean = loaded && state == STATE_IDLE

    /**
     * Action 13 calls this with loaded forced to true, so overrides decide readiness from their
     * own cache state.
     */
    @MainThread
    open fun isReadyOnMain(): Boolean = isReady()

    open fun isAllowed(): Boolean = true


    fun isDemoAdMode(): Boolean {
        return MediationManager.secondProcessInitialized == true
    }

    fun getMediationListener(): MediationCallback? {
        return this.mediationListener?.get()
    }

    fun getContentListener(): AdContent? {
        return this.contentListener?.get()
    }

    fun getSdk(): ContextProvider {
        return AdsSession.contextProvider
    }

    fun getCasInstance(): AdConfig {
        return CAS.settings
    }

    /**
     * Prefers the manager's context and falls back to the session provider once the manager is
     * gone.
     */
    fun getContext(): Context {
        return getManager()?.context ?: getSdk().context
    }

    /**
     * The manager's context is used only when it is an Activity; otherwise the session provider
     * looks for one.
     */
    fun getActivity(): Activity? {
        return getManager()?.context as? Activity ?: getSdk().findActivity()
    }

    fun getErrorCode(): Int {
        return errorCode
    }

    fun getManager(): MediationLogger? {
        return manager?.get()
    }

    /**
     * Action 4 runs on a worker after 200 ms and also reports to the manager and the content
     * listener. BannerAdBase overrides this to do nothing.
     */
    open fun scheduleDispose() {
        CallScheduler.postWorkerDelayed(200L, ActionRunnable(4))
    }

    /**
     * Unlike logInfo, this goes through logEvent, and both use the same network and index prefix.
     */
    fun logError(message: String) {
        getManager()?.logEvent("[${getNetworkName()}_$waterfallIndex] $message")
    }

    fun logInfo(message: String) {
        logToManager(message, false)
    }

    fun logToManager(message: String, verbose: Boolean) {
        getManager()?.log("[${getNetworkName()}_$waterfallIndex] $message", verbose)
    }

    fun notifyCompleted() = getContentListener()?.onCompleted(this) ?: Unit


    @WorkerThread
    protected abstract fun onInvalidate()

    @MainThread
    protected open fun onTargetDestroy(target: Any) {}

    @MainThread
    protected open fun onRelease() {}


    /**
     * onRelease runs on the main thread. If it throws, the error becomes a load failure with code
     * 0 and a 360 s retry.
     */
    protected fun releaseResources() {
        CallScheduler.postMain(ActionRunnable(11))
    }

    fun setWaterfallIndex(waterfallIndex: Int) {
        this.waterfallIndex = waterfallIndex
    }

    fun setErrorCode(errorCode: Int) {
        this.errorCode = errorCode
    }

    fun setMediationListener(mediationListener: MediationCallback?) {
        this.mediationListener = mediationListener?.let { WeakReference(it) }
    }

    fun setContentListener(contentListener: AdContent?) {
        this.contentListener = contentListener?.let { WeakReference(it) }
    }

    fun setManager(manager: MediationLogger?) {
        this.manager = manager?.let { WeakReference(it) }
    }

    fun setLoadError(loadError: String?) {
        this.loadError = loadError
    }

    fun setPriceAccuracy(priceAccuracy: Int) {
        this.priceAccuracy = priceAccuracy
    }

    final override fun getAdType(): AdType = adType

    override fun getInstanceId(): String {
        return adInfo?.key().orEmpty()
    }

    final override fun getState(): Int {
        return priceAccuracy
    }

    final override fun getEcpm(): Double {
        return price
    }

    override fun getNetworkName(): String {
        return adInfo?.name.orEmpty()
    }

    fun getLoadError(): String? {
        return loadError
    }


    // Action ids: 0 loaded, 4 dispose, 11 release, 12 show failed, 13 show, 22 destroy target
    inner class ActionRunnable(
        private val actionId: Int, private val argument: Any? = null
    ) : Runnable, Callable<Boolean> {

        /**
         * Only action 22 with a non-null argument does anything here, and every other case returns
         * false.
         */
        @MainThread
        override fun call(): Boolean {
            val value = argument
            if (actionId == 22 && value != null) {
                onTargetDestroy(value)
                return true
            }
            return false
        }

        override fun run() {
            // An exception escaping any action is logged to Logcat with the ad type, network and
            // action id, and is not rethrown.
            try {
                when (actionId) {
                    0 -> reset()
                    4 -> disposeAndNotify()
                    11 -> {
                        try {
                            onRelease()
                        } catch (ex: Throwable) {
                            postLoadFailure(ex.toString(), 0, 360f)
                        }
                    }
                    12 -> {
                        val content = getContentListener()
                        if (content != null) {
                            content.onShowFailed(this@MediationAdBase, argument as String)
                        } else {
                            logError("Show failed skipped because Content Listener is Null")
                        }
                    }
                    13 -> {
                        try {
                            // The flag is set briefly so isReadyOnMain() checks only the subclass
                            // cache state. It is cleared again before presenting so the ad cannot
                            // be shown twice, and before a failed show.
                            loaded = true
                            if (isReadyOnMain()) {
                                loaded = false
                                onPresent()
                            } else {
                                loaded = false
                                onShowFailed("Invalid cache")
                            }
                        } catch (ex: Throwable) {
                            // Exceptions from the cache check or from onPresent become show
                            // failures, which banners turn into load failures.
                            onShowFailed(ex.toString())
                        }
                    }
                }
            } catch (ex: Throwable) {
                val message = getAdType().name + "\t[" + getNetworkName() + " Action " + actionId + " exception"
                Log.e("CAS", "Catch " + message + ":" + ex.javaClass.name, ex)
            }
        }
    }

    @MainThread
    protected abstract fun onPresent()

    /**
     * Moves load success onto a worker, where action 0 calls reset.
     */
    open fun onAdLoaded() {
        CallScheduler.postWorker(ActionRunnable(0))
    }

    fun onAdClicked() {
        getContentListener()?.handleClick(this)
    }

    open fun onAdShown() {
        getContentListener()?.handleShown(this)
    }

    /**
     * Posts action 12 so the content listener receives onShowFailed on a worker thread.
     */
    open fun onShowFailed(error: String) =
        CallScheduler.postWorker(ActionRunnable(12, error))

}
