/*
 * Exposes the ad SDK's static entry points: a builder that configures and initializes an ad
 * manager, access to the session's current manager, the SDK version, and shared settings and
 * defaults objects. newManagerBuilder creates a new builder on each call. The builder's
 * with-methods return a ManagerBuilder, so calls chain until one of the initialize overloads
 * yields the AdManager. settings and defaults are each created once, with the object, and every
 * caller shares them.
 */
package com.cleversolutions.ads.android

import android.app.Activity
import android.app.Application

import com.cleversolutions.ads.AdManager
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.InitManager
import com.cleversolutions.ads.OnInitializationListener
import com.cleversolutions.ads.mediation.CAS_SDK_VERSION
import com.cleversolutions.ads.mediation.ContextProvider
import com.cleversolutions.internal.AdsSession
import com.cleversolutions.internal.ManagerBuilderImpl
import com.cleversolutions.internal.SettingsImpl

object CAS {

    /**
     * Chained configuration: each with-method returns a ManagerBuilder, and an initialize overload
     * ends the chain by returning an AdManager.
     */
    interface ManagerBuilder {

        fun withManagerId(managerId: String): ManagerBuilder

        fun withMediationExtras(key: String, value: String): ManagerBuilder

        fun withFramework(name: String, version: String): ManagerBuilder

        fun withTestAdMode(enabled: Boolean): ManagerBuilder

        fun withUserID(userUniqText: String): ManagerBuilder

        fun withAdTypes(vararg types: AdType): ManagerBuilder

        /**
         * Takes the enabled ad types as one Int, whereas withAdTypes takes a vararg list of
         * AdType.
         */
        fun withEnabledAdTypes(adTypes: Int): ManagerBuilder

        fun withInitListener(initListener: OnInitializationListener): ManagerBuilder

        fun initialize(applicationContext: Application): AdManager

        fun initialize(activityContext: Activity): AdManager

        /**
         * The activity and context getters of a ContextProvider throw ActivityNotFoundException
         * when their lookups return null.
         */
        fun initialize(context: ContextProvider): AdManager

        fun initialize(): AdManager
    }


    /**
     * Create new builder for build CAS Manager
     * @sample "CAS.newManagerBuilder().withManagerId("com.cas.demo").initialize(application)"
     * */
    @JvmStatic
    fun newManagerBuilder(): ManagerBuilder = ManagerBuilderImpl(null)

    /**
     * Access to AdManager API
     * @see AdManager
     * */
    @JvmStatic
    fun getManager(): AdManager = AdsSession.getManager()

    /**
     * Get version of CleverAdsSolutions SDK
     */
    @JvmStatic
    fun getVersion(): String = CAS_SDK_VERSION

    /**
     * Return observer for settings some ad units option
     * @see AdConfig
     * */
    @JvmStatic
    val settings: AdConfig = SettingsImpl()

    /**
     * Global default settings for all Ad Units.
     * @see InitManager
     * */
    @JvmStatic
    val defaults: InitManager = InitManager()
}
