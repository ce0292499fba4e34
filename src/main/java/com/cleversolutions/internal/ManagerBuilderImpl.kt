/*
 * Collects a manager's options through chained with… calls, each returning the builder itself.
 * initialize then copies them into the shared MediationManager state and creates a
 * MediationController. The controller is handed the builder itself, both when it is built and in
 * the settings update that runs later on the worker thread.
 */
package com.cleversolutions.internal

import android.app.Activity
import android.app.Application
import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.basement.CallScheduler
import com.cleversolutions.basement.ProcessChecker
import com.cleversolutions.internal.mediation.MediationController
import com.cleversolutions.internal.mediation.MediationManager

internal class ManagerBuilderImpl(private var provider: ContextProvider?) : CAS.ManagerBuilder {

    private var managerId = ""
    private val extras = HashMap<String, String>()
    private var framework = ""
    private var testMode = false
    private var userId = ""
    /**
     * By default all three formats are enabled: 1 or 2 or 4 = 7.
     */
    private var enabledTypes = AdType.Banner.toFlag() or AdType.Interstitial.toFlag() or AdType.Rewarded.toFlag()
    private var initListener: OnInitializationListener? = null

    override fun withManagerId(managerId: String) = apply { this.managerId = managerId }

    override fun withMediationExtras(key: String, value: String) = apply { extras[key] = value }

    override fun withFramework(name: String, version: String) = apply { framework = "$name $version" }

    override fun withTestAdMode(enabled: Boolean) = apply { testMode = enabled }

    override fun withUserID(userUniqText: String) = apply { userId = userUniqText }

    override fun withAdTypes(vararg types: AdType) = apply {
        // Replaces the set instead of adding to it: withAdTypes(Banner, Rewarded) gives 1 or 4 =
        // 5, and no arguments give 0.
        enabledTypes = types.fold(0) { flags, type -> flags or type.toFlag() }
    }

    override fun withEnabledAdTypes(adTypes: Int) = apply { enabledTypes = adTypes }

    override fun withInitListener(initListener: OnInitializationListener) = apply {
        this.initListener = initListener
    }

    override fun initialize(applicationContext: Application): AdManager {
        // Attaching first lets the session follow the app's activities before initialize() reads
        // its context.
        AdsSession.attach(applicationContext)
        return initialize()
    }

    override fun initialize(activityContext: Activity): AdManager {
        AdsSession.attach(activityContext)
        return initialize()
    }

    override fun initialize(context: ContextProvider): AdManager {
        // The provider takes effect when initialize() installs it as AdsSession.contextProvider.
        provider = context
        return initialize()
    }

    /**
     * Builds the manager on the session's context and loads its settings on the worker thread.
     */
    override fun initialize(): AdManager {
        // Set before the session's context is read, so that context comes from the given provider.
        provider?.let { AdsSession.contextProvider = it }
        val context = AdsSession.context
        if (managerId.isEmpty()) managerId = context.packageName
        // Without the network state permission this setup throws SecurityException; initialization
        // goes on and only a warning is logged.
        try {
            CallScheduler.initNetwork(context)
        } catch (e: SecurityException) {
            Logger.w("Network state is not known without ACCESS_NETWORK_STATE: $e")
        }
        // Copied, so later withMediationExtras calls on this builder leave the map already handed
        // over unchanged.
        MediationManager.settingsMap = HashMap(extras)
        MediationManager.userId = userId
        val app = context.applicationContext as? Application
        // The process check needs an Application; a context whose applicationContext is not one
        // skips initSecondProcess.
        if (app != null && !ProcessChecker.isMainProcess(app)) {
            MediationManager.initSecondProcess(app)
        }
        if (testMode) MediationManager.secondProcessInitialized = true
        val controller = MediationController(this)
        // Runs after initialize returns, so the caller gets the manager before its remote settings
        // are applied.
        CallScheduler.postWorker { controller.updateRemoteSettings(this) }
        return controller
    }

    fun getMediationId(): String = managerId

    fun isTestMode(): Boolean = testMode

    fun getInitListener(): OnInitializationListener? = initListener

    fun getEnabledPlacements(): Int = enabledTypes

    /**
     * The framework the app is built with ("name version"), sent with the settings request.
     */
    fun getFramework(): String = framework

    fun getUserId(): String = userId
}
