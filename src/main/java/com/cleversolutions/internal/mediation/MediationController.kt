/*
 * Coordinates ad mediation for one manager. It keeps one request handler each for interstitial and
 * rewarded ads and one banner queue per AdSize, and routes show, load and settings work through
 * ActionTask runnables that CallScheduler runs on the worker thread. updateRemoteSettings picks
 * settings from test data, the cache or a remote load. Each source reaches applySettings, either
 * directly or through ACTION_UPDATE_SETTINGS. applySettings configures networks, then rebuilds the
 * handlers against the new settings and hands the old handlers to the new ones. While a remote
 * load is pending, a 10-second timeout keeps rechecking until the network is up. The init listener
 * hears of success at most once, on the main thread.
 */
package com.cleversolutions.internal.mediation

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdCallback
import com.cleversolutions.ads.AdLoadCallback
import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.LastPageAdContent
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.basement.Job
import com.cleversolutions.basement.ValueHolder
import com.cleversolutions.internal.AdsPriceFormatter
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.AdsSettingsData
import com.cleversolutions.internal.CASBannerInternal
import com.cleversolutions.internal.CallbackDispatcher
import com.cleversolutions.internal.InitRegistry
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.ManagerBuilderImpl
import com.cleversolutions.internal.ProviderHelper
import com.cleversolutions.internal.RemoteSettingsLoader
import com.cleversolutions.internal.bidding.BidderDeviceInfo
import com.cleversolutions.internal.content.BannerAd
import java.lang.ref.WeakReference

/**
 * Implements AdManager. The builder supplies the id, test flag, init listener and placement mask
 * only at construction; updateRemoteSettings takes a builder of its own.
 */
internal class MediationController(builder: ManagerBuilderImpl) : AdManager {

    private val mediationId = builder.getMediationId()
    private val testMode = builder.isTestMode()
    internal val loadCallbacks = ValueHolder<AdLoadCallback>()
    private val actionQueue: ValueHolder<Any> = ValueHolder()
    /**
     * Cleared in applySettings once the success callback is posted, so later settings updates do
     * not notify again. The "No network" failure report leaves it set, so a later success can
     * still be reported.
     */
    private var initListener: OnInitializationListener? = builder.getInitListener()
    /**
     * Bit mask combining the BANNER, INTERSTITIAL and REWARDED flags; only
     * ACTION_UPDATE_PLACEMENTS changes it.
     */
    private var enabledPlacements = builder.getEnabledPlacements()
    /**
     * Each handler and banner queue is built from the instance current at its creation, so
     * applySettings must rebuild them after this changes.
     */
    private var settings = AdsSettingsData()
    /**
     * One banner queue per AdSize, created lazily in loadBanner and rebuilt in applySettings.
     */
    private var bannerAds: MutableMap<AdSize, BannerQueueManager> = mutableMapOf()
    /**
     * Built with an empty IntArray before any settings arrive; applySettings swaps in handlers
     * built from settings.Interstitial and settings.Rewarded.
     */
    private var interstitialHandler = AdRequestManager(AdType.Interstitial, settings, IntArray(0), null)
    private var rewardedHandler = AdRequestManager(AdType.Rewarded, settings, IntArray(0), null)
    private var lastPageAd: LastPageAdContent? = null
    /**
     * Kept so that ACTION_UPDATE_SETTINGS can cancel the pending timeout when results arrive.
     */
    private var timeoutTask: Job? = null
    private var defaultAdSize: AdSize = AdSize.Default

    init {
        // Weak references let the handlers and AdsSession point back to this controller without
        // keeping it reachable.
        val ref = WeakReference(this)
        interstitialHandler.ownerRef = ref
        rewardedHandler.ownerRef = ref
        AdsSession.registerManager(mediationId, ref)
    }

    override fun setLastPageAd(ad: LastPageAdContent?) {
        // Content that is not null but has an empty URL is rejected and the previous value is
        // kept; null clears the content.
        if (ad != null && ad.destinationURL.isEmpty()) {
            Log.e(
                "CAS",
                "Last Page Ad should always have a non-empty destination URL. " +
                        "Please fill ad fields and try again to apply the content."
            )
        } else lastPageAd = ad
    }

    override fun getDefaultAdSize(): AdSize = defaultAdSize

    override fun getMediationId(): String {
        return mediationId
    }

    override fun isTestMode(): Boolean {
        return testMode
    }

    override fun isInterstitialReady(): Boolean {
        // Interstitial readiness passes checkCooldown = true, while rewarded passes false.
        return interstitialHandler.canShow(checkState = true, checkCooldown = true)
    }

    /**
     * Showing runs on the worker thread; the activity and callback travel as the ActionTask
     * argument and extra.
     */
    override fun showInterstitial(activity: Activity, callback: AdCallback?) {
        CallScheduler.runWorkerNow(
            ActionTask(
                ACTION_REQUEST_SHOW_INTERSTITIAL,
                activity, callback
            )
        )
    }

    override fun isRewardedReady(): Boolean {
        return rewardedHandler.canShow(checkState = true, checkCooldown = false)
    }

    override fun showRewarded(activity: Activity, callback: AdCallback?) {
        CallScheduler.runWorkerNow(
            ActionTask(
                ACTION_REQUEST_SHOW_REWARDED,
                activity, callback
            )
        )
    }

    override fun isAdTypeEnabled(type: AdType): Boolean {
        val typeF = type.toFlag()
        // A type counts as enabled only if all of its flag bits are set. For example, a mask of 3
        // (BANNER and INTERSTITIAL) with a flag of 4 gives 3 and 4 = 0, so the type is disabled.
        return (enabledPlacements and typeF) == typeF
    }

    override val lastPageAdContent: LastPageAdContent?
        get() = lastPageAd

    override fun getLoadCallbacks(): ValueHolder<AdLoadCallback> {
        return loadCallbacks
    }

    override fun getActionQueue(): ValueHolder<Any> {
        return actionQueue
    }

    /**
     * Banners live in bannerAds keyed by size, so any type other than these two gives null.
     */
    fun getRequestManager(type: AdType): AdRequestManager? {
        return if (type == AdType.Interstitial) interstitialHandler
        else if (type == AdType.Rewarded) rewardedHandler
        else null
    }

    fun onStatusChanged(ad: Ad) {
        getActionQueue().value
    }

    /**
     * Chooses the settings source in this order: demo data in test mode, then an up-to-date cache,
     * then the cached data as is when the disableServerUpdate metadata is "1", and otherwise a
     * RemoteSettingsLoader.
     */
    @WorkerThread
    fun updateRemoteSettings(builder: ManagerBuilderImpl) {
        if (isTestMode()) {
            Logger.d("Apply DEMO ad data for test")
            settings = AdsPriceFormatter.demo()
            applySettings()
            return
        }
        settings =
            AdsPriceFormatter.readCache(AdsSession.context, getMediationId())
        if (settings.actual) {
            Logger.d("Remote Settings loaded from cache")
            applySettings()
            return
        }
        if (MediationManager.settingsMap?.get("disableServerUpdate") == "1") {
            Logger.w("LoadRemote: Server Update disabled by metadata")
            applySettings()
            return
        }
        Logger.d("Require update Remote Settings")
        val updater = RemoteSettingsLoader(
            this, enabledPlacements, builder.getFramework(), builder.getUserId(),
        )
        // When an update is needed, applySettings is deferred until ACTION_UPDATE_SETTINGS runs,
        // posted by applySettingsFrom or by the timeout.
        if (updater.isNeedUpdate()) {
            scheduleTimeout()
            if (!updater.isLoaded()) {
                initListener?.onInitialization(false, "No network")
            }
        } else {
            applySettings()
        }
    }

    /**
     * Reuses the queue for the container's size or creates one from the current settings, so two
     * containers of the same size share one BannerQueueManager.
     */
    @WorkerThread
    fun loadBanner(container: CASBannerInternal, extra: BannerAd?) {
        val manager = bannerAds[container.size]
        if (manager == null) {
            val newManager = BannerQueueManager(AdType.Banner, settings, settings.Banner, container.size)
            newManager.ownerRef = WeakReference(this)
            bannerAds[container.size] = newManager
            newManager.loadBanner(container, extra)
            return
        }
        manager.loadBanner(container, extra)
    }

    fun getSettings(): AdsSettingsData {
        return settings
    }

    /**
     * Posts the banner load to the worker thread, where ActionTask calls loadBanner.
     */
    fun showContainer(container: CASBannerInternal, extra: BannerAd?) {
        CallScheduler.runWorkerNow(ActionTask(ACTION_REQUEST_LOAD_BANNER, container, extra))
    }

    fun applySettingsFrom(data: AdsSettingsData) {
        setSettingsData(data)
    }

    /**
     * Null data stands for a failed update; ACTION_UPDATE_SETTINGS then reapplies the current
     * settings instead of replacing them.
     */
    private fun setSettingsData(data: AdsSettingsData?) {
        CallScheduler.runWorkerNow(ActionTask(ACTION_UPDATE_SETTINGS, data))
    }

    private fun scheduleTimeout() {
        // Fires after 10000 ms, that is 10 s. onRetryTimeout then either forces the update or
        // schedules this same timeout again.
        timeoutTask = CallScheduler.postWorkerDelayed(10000L) {
            onRetryTimeout(this)
        }
    }

    /**
     * Pushes the settings to global state and the networks, then rebuilds every handler from the
     * settings field, so the new data must be assigned to settings before this runs.
     */
    @WorkerThread
    private fun applySettings() {
        InitRegistry.register(this)
        ProviderHelper.attach(this)
        MediationManager.adsLevel = settings.cancelNetLvl
        // A value of -1 or below leaves the app's interval untouched; for example, banner_refresh
        // 30 sets a 30-second refresh. inter_delay below follows the same rule.
        if (settings.banner_refresh > -1) {
            CAS.settings.bannerRefreshInterval = settings.banner_refresh
            Logger.d("The interval display Banner between load next Ad changed to ${settings.banner_refresh} seconds by Remote Settings")
        }
        if (settings.inter_delay > -1) {
            CAS.settings.interstitialInterval = settings.inter_delay
            Logger.d("The interval between impressions Interstitial Ad changed to ${settings.inter_delay} seconds by Remote Settings")
        }
        Logger.d("Create mediation with layers: ${settings.providers.size}")
        settings.actual = true
        for ((index, networkInfo) in settings.providers.withIndex()) {
            // Null provider entries are logged and skipped, but they still use up their index, so
            // later providers keep their positions.
            if (networkInfo != null) {
                MediationManager.applySettings(networkInfo, getSettings(), index)
            } else Logger.w("Create are empty info")
        }
        BidderDeviceInfo.setup(AdsSession.context, settings, getMediationId())
        MediationManager.initEarlyNetworks()
        if (isTestMode()) {
            // enabledPlacements.toString(2) prints the mask in binary; for example, 5 becomes 101
            // for BANNER and REWARDED.
            Logger.e(
                "Initialization complete in TEST AD MODE by CAS version: ${CAS.getVersion()}" +
                        " for enabled placements: ${enabledPlacements.toString(2)}" +
                        "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" +
                        "\nMake sure you replace these test ad mode to FALSE before publishing your app." +
                        "\n!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!"
            )
        } else {
            Log.d(
                "CAS",
                "Initialization complete with id: ${getMediationId()}" +
                        " by CAS version: ${CAS.getVersion()}" +
                        " for enabled placements: ${enabledPlacements.toString(2)}"
            )
            val context = AdsSession.getActivityContext()
            // The price table is printed only when an activity context exists and
            // AdsPriceFormatter asks for it.
            if (context != null && AdsPriceFormatter.isNeedPrint(context)) {
                Log.d("CAS", AdsPriceFormatter.format(context))
            }
        }
        // Every existing banner size gets a fresh queue built on the new settings, and
        // onManagerRequest receives the old queue. The map is swapped as a whole afterward, so no
        // size is lost.
        val containerMap = mutableMapOf<AdSize, BannerQueueManager>()
        val ref = WeakReference(this)
        for (entry in bannerAds) {
            val request = BannerQueueManager(AdType.Banner, settings, settings.Banner, entry.key)
            request.ownerRef = ref
            request.onManagerRequest(entry.value)
            containerMap[entry.key] = request
        }
        bannerAds = containerMap
        var newRequest: AdRequestManager = AdRequestManager(AdType.Interstitial, settings, settings.Interstitial, null)
        newRequest.ownerRef = ref
        // The old interstitial handler is handed over only while its placement is enabled;
        // otherwise the new handler starts without it. Rewarded follows the same rule below.
        if ((enabledPlacements and INTERSTITIAL) == INTERSTITIAL) {
            newRequest.onManagerRequest(interstitialHandler)
        }
        interstitialHandler = newRequest
        newRequest = AdRequestManager(AdType.Rewarded, settings, settings.Rewarded, null)
        newRequest.ownerRef = ref
        if ((enabledPlacements and REWARDED) == REWARDED) {
            newRequest.onManagerRequest(rewardedHandler)
        }
        rewardedHandler = newRequest
        // Clearing the listener before posting ensures the success callback is delivered once,
        // even if applySettings runs again.
        initListener?.let {
            initListener = null // Lock second init callback
            CallScheduler.postMain(ActionTask(ACTION_INITIALIZED, it))
        }
    }

    /**
     * Carries one action code plus up to two untyped values. run casts them according to the code,
     * so whatever is posted must match the types that code expects.
     */
    private inner class ActionTask(
        private val actionType: Int,
        private val argument: Any? = null,
        private val extra: Any? = null
    ) : Runnable {

        @SuppressLint("MissingPermission")
        override fun run() {
            when (actionType) {
                ACTION_INITIALIZED -> {
                    (argument as OnInitializationListener).onInitialization(true, null)
                }
                ACTION_CALLBACK_SHOWN -> {
                    CallbackDispatcher.dispatchShown(
                        this@MediationController,
                        argument as AdCallback
                    )
                }
                ACTION_CALLBACK_CLOSED -> {
                    CallbackDispatcher.handleClosed(this@MediationController)
                }
                ACTION_DISPATCHER_RELEASE -> {
                    CallbackDispatcher.release()
                }
                ACTION_REQUEST_LOAD_INTERSTITIAL -> {
                    interstitialHandler.resetState()
                    interstitialHandler.performRequest()
                }
                ACTION_REQUEST_LOAD_REWARDED -> {
                    rewardedHandler.resetState()
                    rewardedHandler.performRequest()
                }
                ACTION_REQUEST_LOAD_BANNER -> {
                    loadBanner(argument as CASBannerInternal, extra as? BannerAd)
                }
                ACTION_REQUEST_SHOW_INTERSTITIAL -> {
                    interstitialHandler.show(
                        argument as? Activity,
                        extra as? AdCallback, true
                    )
                }
                ACTION_REQUEST_SHOW_REWARDED -> {
                    rewardedHandler.show(
                        argument as? Activity,
                        extra as? AdCallback, false
                    )
                }
                // argument is the current size key and extra is the new size; if no queue exists
                // for that key, the action does nothing.
                ACTION_UPDATE_AD_SIZE -> {
                    (bannerAds[argument as AdSize] ?: return).updateSize(extra as AdSize)
                }
                ACTION_UPDATE_PLACEMENTS -> {
                    val type = argument as AdType
                    val enabled = extra as Boolean
                    val typeF = type.toFlag()
                    // Enabling sets the bit and retries the matching requests. Disabling only
                    // clears the bit, so 7 and 2.inv() gives 5, and existing handlers are left as
                    // they are.
                    if (enabled) {
                        enabledPlacements = enabledPlacements or typeF
                        when (typeF) {
                            BANNER -> {
                                for (entry in bannerAds) {
                                    entry.value.retryRequest()
                                }
                            }
                            INTERSTITIAL -> {
                                interstitialHandler.retryRequest()
                            }
                            REWARDED -> {
                                rewardedHandler.retryRequest()
                            }
                        }
                    } else {
                        enabledPlacements = enabledPlacements and typeF.inv()
                    }
                }
                ACTION_UPDATE_SETTINGS -> {
                    // Any result, success or failure, stops the timeout so that it cannot post a
                    // second update.
                    timeoutTask?.cancel()
                    timeoutTask = null
                    val data = (argument as? AdsSettingsData)
                    // On failure the previous settings stay and are applied anyway, so
                    // initialization still goes ahead.
                    if (data != null) {
                        Logger.d("Update Remote settings success")
                        settings = data
                    } else {
                        Logger.d("Update Remote settings failed")
                    }
                    applySettings()
                }
            }
        }
    }

    /**
     * Each flag is a single bit, so any set of them combines into one enabledPlacements mask.
     */
    companion object {
        // Placement flags of the ad types
        private const val BANNER = 1
        private const val INTERSTITIAL = 2
        private const val REWARDED = 4

        /**
         * Action codes matched in ActionTask.run; each one only needs to differ from the others.
         */
        private const val ACTION_REQUEST_LOAD_INTERSTITIAL = 2
        private const val ACTION_REQUEST_LOAD_REWARDED = 3
        private const val ACTION_REQUEST_SHOW_INTERSTITIAL = 4
        private const val ACTION_REQUEST_SHOW_REWARDED = 5
        private const val ACTION_UPDATE_PLACEMENTS = 7
        private const val ACTION_UPDATE_AD_SIZE = 8
        private const val ACTION_REQUEST_LOAD_BANNER = 11
        private const val ACTION_UPDATE_SETTINGS = 14
        private const val ACTION_INITIALIZED = 15
        private const val ACTION_CALLBACK_SHOWN = 16
        private const val ACTION_CALLBACK_CLOSED = 17
        private const val ACTION_DISPATCHER_RELEASE = 18

        @JvmStatic
        private fun onRetryTimeout(controller: MediationController) {
            if (CallScheduler.isNetworkAvailable) {
                controller.setSettingsData(null)
            } else {
                controller.scheduleTimeout()
            }
        }
    }

}
