package com.cleversolutions.ads.mediation

import android.content.ActivityNotFoundException
import android.content.Context

import androidx.annotation.WorkerThread

import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdSize
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.internal.AdsPriceFormatter
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.Logger
import com.cleversolutions.internal.bidding.CrossMediationUnit
import com.cleversolutions.internal.mediation.DefaultNetwork
import com.cleversolutions.internal.mediation.MediationManager

import java.lang.ref.WeakReference
import java.util.Collections

import kotlin.reflect.KClass

import org.json.JSONException
import org.json.JSONObject

/**
 * Base for a mediation adapter named by net. Most methods are called on the worker thread, and
 * state moves between the codes listed below.
 */
@Suppress("unused_parameter")
abstract class MediationNetwork(val net: String) {

    /**
     * State:
     * 0 - ready to ad request;
     * 1 - waiting initialization;
     * 2 - in process of initialization;
     * 3 - failed with error;
     * 4 - canceled by time out;
     * 5 - failed SDK verify
     * */
    internal var state = 1
    internal var errorMessage: String? = null

    /**
     * List of highest ADAPTER ECPM.
     * float array for banner, interstitial and rewarded
     * */
    internal val adTypeECPM = floatArrayOf(0f, 0f, 0f)

    // Network App ID
    var appID = ""

    val settings: AdConfig
        get() = CAS.settings
    val userID: String
        get() = MediationManager.userId
    val isDemoAdMode: Boolean
        get() = MediationManager.secondProcessInitialized == true

    // Listeners subscribed for network initialization completion
    private var listeners: MutableSet<WeakReference<AdWrapperListener>>? = null

    /**
     * Listeners are held weakly, so a collected listener is skipped without error.
     */
    @WorkerThread
    private fun notifyListeners() {
        listeners?.forEach {
            it.get()?.onWrapper(this)
        }
    }

    /**
     * Invokes the main initialization [initMain]
     * @see startInitialization
     */
    @WorkerThread
    internal fun initialize() {
        // Only state 1 starts work; any other state means initialization already ran, is running
        // or failed.
        if (state == 1) {
            if (isInitialized()) {
                state = 0
                notifyListeners()
                // The set is cleared after a final outcome so later subscribers are called back
                // directly instead.
                listeners = null
            } else {
                startInitialization()
            }
        }
    }

    /**
     * One-time initialization execution
     * Use [onInitialized] when SDK mediation completes the initialization
     * NOTE: Call will be canceled by time out
     */
    @WorkerThread
    @Throws(JSONException::class)
    abstract fun initMain()

    @WorkerThread
    open fun isEarlyInit(): Boolean {
        return false
    }

    /**
     * Returns information about the required version SDK for mediation.
     * @return Identical version SDK
     */
    @WorkerThread
    abstract fun getRequiredVersion(): String

    /**
     * Returns current SDK version adapter
     * @return Version in format "0.0.0"
     */
    @WorkerThread
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    abstract fun getVersionAndVerify(): String

    @WorkerThread
    open fun getVerifyError(): String {
        return ""
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun prepareSettings(info: AdUnitInfo) {

    }

    /**
     * Marks the network as ready if initialization has not started yet
     * */
    protected fun skipInitialize() {
        // Skip configure if already started or ready
        if (state == 1) state = 0
    }

    @WorkerThread
    private fun startInitialization() {
        // A failed verification has already set state 5; listeners still hear the outcome so they
        // do not wait forever.
        if (!validateBeforeInit()) {
            notifyListeners()
            listeners = null
            return
        }
        state = 2 // State initialization on progress
        // Skip configuration if has lock someone network
        if (MediationManager.blockList?.contains(net) == true) {
            Logger.log(false, "Delayed init\t[$net] cause Locked by another network")
            return
        }
        Logger.log("Begin init\t[$net] B[${adTypeECPM[0]}] I[${adTypeECPM[1]}] R[${adTypeECPM[2]}]")
        // Marks that a new initialization has begun.
        MediationManager.setAdapterStateChanged() // Mark new init
        try {
            initMain()
            // initMain may finish synchronously through onInitialized; the 15 second timeout is
            // only armed while still in progress.
            if (state == 2)
                CallScheduler.postWorkerDelayed(15000L) {
                    if (state == 2) onInitializeTimeout()
                }
        } catch (e: ActivityNotFoundException) {
            Logger.log(false, "Delayed init\t[$net] cause Activity not found")
            // The runnable calls startInitialization itself, so attempts repeat until an activity
            // is found or another outcome is reached.
            val runnable = Runnable {
                startInitialization() // Re-init network with delay
            }
            // Loop schedule for wait buffering activity
            with(CallScheduler) {
                // The 2 second retry is only posted when dispatchBackground returns true.
                if (dispatchBackground(runnable)) postWorkerDelayed(2000, runnable)
            }
        } catch (throwable: Throwable) {
            // Any other failure is treated as a failed SDK verify (5); missing classes are
            // reported as "SDK Not Found" without a stack trace.
            state = 5
            val message = when (throwable) {
                is NoClassDefFoundError, is ClassNotFoundException -> "SDK Not Found"
                else -> throwable.message.also {
                    Logger.error("Initialization\t[$net] failed:", throwable)
                }
            }
            errorMessage = message
            notifyListeners()
            listeners = null
        }
    }

    internal fun validateBeforeInit(): Boolean {
        var error: String
        try {
            error = getVerifyError(false)
        } catch (e: Throwable) {
            // The exception message becomes the error; an exception with no message gives its
            // class name, so the check still fails.
            error = e.localizedMessage ?: e.toString()
        }
        if (error.isNotEmpty()) {
            Logger.error("Verification\t[$net] failed: $error")
            state = 5
            errorMessage = error
            return false
        }
        return true
    }

    @WorkerThread
    open fun getVerifyError(earlyInit: Boolean): String {
        return getVerifyError()
    }

    /**
     * Called if network initialization is not completed in time
     * NOTE: Use with caution
     * */
    open fun onInitializeTimeout() {
        // Listeners are notified, but the set is kept, so a late onInitialized still reaches them.
        state = 4
        errorMessage = "canceled by time out"
        Logger.error("Initialization\t[$net] canceled by time out")
        notifyListeners()
    }

    open fun onInitSecondProcess(context: Context) {}

    /**
     * Return true if SDK mediation is initialized
     * */
    open fun isInitialized() = state == 0

    @WorkerThread
    open fun getAdapterNameForMediation(format: Int): String? {
        return null
    }

    /**
     * Call when debug mode changed
     * */
    open fun onDebugModeChanged(debugMode: Boolean) {

    }

    open fun onMuteAdSoundsChanged(mute: Boolean) {

    }

    /**
     *  Check is activity in foreground state
     * */
    open fun isActive(): Boolean {
        return true
    }

    /**
     * Is allow Android 8 anr fix with recreations banner
     * */
    fun isAvoidAndroid8ANRAllowed(): Boolean {
        // Allowed only while compliance flag 1 is not set.
        return !AdsPriceFormatter.hasAdsCompliance(1)
    }

    // Buffering callbacks for waiting mediation adaptive initialization
    @WorkerThread
    internal fun subscribeOnInit(manager: AdWrapperListener) {
        // Already ready: call back at once instead of buffering.
        if (isInitialized()) {
            manager.onWrapper(this)
            return
        }
        val ref = WeakReference(manager)
        val result = listeners?.add(ref)
        // A null result means no set existed yet, so one is created holding this reference.
        if (result == null) listeners = mutableSetOf(ref)
    }

    @WorkerThread
    fun unlockInitializeNetwork(network: String) {
        MediationManager.blockList?.remove(network)
        val lockedNetwork = MediationManager.getNetwork(network)
        if (lockedNetwork?.state == 2)
            // Only a network parked in progress by the lock is restarted; networks in other states
            // are left alone.
            lockedNetwork.startInitialization()
    }

    @WorkerThread
    fun lockInitializeNetwork(network: String) {
        val blockList = MediationManager.blockList
        // The first lock creates a synchronized list; later locks append, so the same name may
        // appear twice.
        if (blockList == null) MediationManager.blockList = (
            Collections.synchronizedList(mutableListOf(network))
        )
        else blockList.add(network)
    }

    /**
     * Reports successful initialization after a delay
     * @see onInitialized
     */
    fun onInitializeDelayed() {
        // Default delay is 500 ms.
        CallScheduler.postWorkerDelayed(
            500L, createCompletionTask(true, "")
        )
    }

    /**
     * Reports successful initialization after [delayMillis]
     * @see onInitialized
     */
    fun onInitializeDelayed(delayMillis: Long) {
        CallScheduler.postWorkerDelayed(
            delayMillis, createCompletionTask(true, "")
        )
    }

    /**
     * Runs the result handler on the worker immediately rather than after a delay.
     */
    fun onInitialized(success: Boolean, message: String) {
        CallScheduler.runWorkerNow(
            createCompletionTask(success, message)
        )
    }

    private fun createCompletionTask(success: Boolean, message: String) =
        Runnable { onInitResult(success, message) }

    @WorkerThread
    private fun onInitResult(success: Boolean, error: String) {
        if (success) {
            Logger.log("Initialization\t[$net] successes $error")
            MediationManager.setAdapterStateChanged()
            state = 0
            errorMessage = null
        } else {
            Logger.error("Initialization\t[$net] failed: $error")
            state = 3
            errorMessage = error
            // After a failure the network goes back to waiting (1) 30 seconds later, so a later
            // initialize call can try again, unless its state changed in between.
            CallScheduler.postWorkerDelayed(30000L) {
                if (state == 3) {
                    state = 1
                    errorMessage = null
                    Logger.log(false, "Initialization\t[$net] restored")
                }
            }
        }
        notifyListeners()
        // On failure listeners are kept so they hear the result of a retry.
        if (success) listeners = null
    }


    /**
     * Mediation Network creation and provides for initialize AppOpenAdNetwork.
     * @return object for working with AppOpenAdNetwork.
     */
    open fun initAppOpenAd(settings: String, manager: AdManager): AppOpenAdLoader? {
        return null
    }

    @WorkerThread
    @Throws(NotFoundIDException::class, JSONException::class)
    open fun initInterstitial(info: AdUnitInfo): MediationAdBase {
        throw NotImplementedError("Format not supported")
    }

    @WorkerThread
    @Throws(NotFoundIDException::class, JSONException::class)
    open fun initRewarded(info: AdUnitInfo): MediationAdBase {
        throw NotImplementedError("Format not supported")
    }

    @WorkerThread
    @Throws(JSONException::class)
    open fun initBanner(info: AdUnitInfo): BannerAdBase {
        // This overload throws without the "Format not supported" message the other init methods
        // use.
        throw NotImplementedError()
    }

    @WorkerThread
    @Throws(NotFoundIDException::class, JSONException::class)
    open fun initBanner(info: AdUnitInfo, size: AdSize): BannerAdBase {
        throw NotImplementedError("Format not supported")
    }

    /**
     * Initialise Auction Bidding data from [info] for Response creation
     * @param adType type of ad unit
     * @param info ad unit info
     * @param size is set is banner format unit
     * @see buildBiddingRequest
     * */
    @WorkerThread
    @Throws(JSONException::class)
    open fun initBidding(adType: Int, info: AdUnitInfo, size: AdSize?): BidItem? {
        return null
    }

    /**
     * Returns a cross mediation bid item when the remote config names another mediation
     * */
    fun getCrossMediation(field: String, remote: JSONObject, adType: Int, data: AdUnitInfo): BidItem? {
        val mediation = remote.optString("mediation")
        // An empty value or "cas" means no cross mediation, so null is returned.
        if (mediation.isNotEmpty() && mediation != "cas") {
            return CrossMediationUnit(adType, data, mediation)
        }
        return null
    }

    /**
     * Returns the remote config field of bidding for the ad type and banner size
     * */
    fun getRemoteField(adType: Int, size: AdSize?, allowMREC: Boolean, allowLeaderboard: Boolean): String? {
        // Returns null for unknown ad types or for banners under 50 high. Example: height 250 with
        // MREC allowed gives banner_rtbMREC, and without MREC it gives banner_rtbLEAD if
        // leaderboard is allowed, or banner_rtb otherwise.
        var field: String? = null
        if (adType == 1) {
            val height = size?.height
            if (height != null) {
                if (allowMREC && height > 249) {
                    field = "banner_rtbMREC"
                } else if (allowLeaderboard && height > 89) {
                    field = "banner_rtbLEAD"
                } else if (height > 49) {
                    field = "banner_rtb"
                }
            }
        } else if (adType == 2) {
            field = "inter_rtb"
        } else if (adType == 4) {
            field = "reward_rtb"
        }
        return field
    }

    /**
     * Return value from Const field by class path and name of field
     * */
    @Throws(ClassNotFoundException::class, IllegalAccessException::class, NoSuchFieldException::class)
    fun getConstValue(className: String, constName: String): String {
        val clazz = Class.forName(className)
        val itemField = clazz.getDeclaredField(constName)
        // Reads a static field, hence the null receiver; a null value becomes an empty string.
        return itemField.get(null)?.toString() ?: ""
    }

    /**
     * Safe way to return meta-data values
     * */
    fun getMetaData(key: String): String? {
        return try {
            // Any error while reading settings is treated as a missing key.
            MediationManager.settingsMap?.get(key)
        } catch (throwable: Throwable) {
            null
        }
    }

    fun getContextService(): ContextProvider {
        return AdsSession
    }

    @WorkerThread
    open fun getNetworkClass(): KClass<out Any> {
        return DefaultNetwork::class
    }

    @WorkerThread
    @Throws(JSONException::class)
    fun getBiddingRequest(settings: JSONObject, type: AdType): JSONObject {
        return MediationManager.createBiddingRequest(settings, type)
    }

    /**
     * Called when bidding request is created
     *
     * @param settings settings of the network
     * @param type type of the ad unit
     * @param result is json object writes for auction request.
     * @see initBidding
     */
    @WorkerThread
    open fun buildBiddingRequest(settings: JSONObject, type: AdType, result: JSONObject) {

    }


    @WorkerThread
    open fun getAdapterVersion(): String {
        // Defaults to the core SDK version.
        return CAS_SDK_VERSION
    }

    fun log(message: String) {
        Logger.log("Internal\t[$net] $message")
        // Each log or warning also marks the adapter state as changed.
        MediationManager.setAdapterStateChanged()
    }

    fun warning(message: String) {
        Logger.warning("Internal\t[$net] $message")
        MediationManager.setAdapterStateChanged()
    }
}

internal const val CAS_SDK_VERSION = "2.8.4"
