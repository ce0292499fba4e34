package com.cleversolutions.internal

import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Build
import android.util.Log
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.AdapterRegistry
import com.cleversolutions.internal.mediation.NetworkConfig
import com.google.gson.Gson
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Prices, error messages, retry timing, and the settings the manager starts from (demo data and
 * the cache of the last remote settings).
 */
internal object AdsPriceFormatter {

    private const val CACHE_NAME = "com.cleversolutions.ads.settings"

    /**
     * Load timeouts are this many milliseconds divided by the value given to the timeout task.
     */
    const val timeoutBase = 50_000L

    /**
     * Shown in the device line by format; 0 means no error has been set.
     */
    private var lastError = 0

    /**
     * English symbols keep the dot as the decimal separator in every locale. Prices show up to
     * four decimals with no trailing zeros: 1.23456 gives 1.2346, and 2.0 gives 2.
     */
    fun formatPrice(price: Double): String =
        DecimalFormat("#.####", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(price)

    fun getErrorMessage(code: Int): String = when (code) {
        2 -> "No internet connection detected"
        3 -> "Internal error"
        5 -> "Adapter not found"
        6 -> "Invalid configuration"
        1001 -> "No Fill"
        1002 -> "Manager is disabled"
        2001 -> "Interval between impressions Ad has not yet passed"
        2002 -> "Another Ad already displayed on screen"
        2003 -> "Application is not in foreground"
        else -> "Error code $code"
    }

    fun setLastError(code: Int) {
        lastError = code
    }

    fun isAutoRequestAllowed(config: AdConfig): Boolean = config.loadingMode == 0

    /**
     * Ten seconds.
     */
    fun getDefaultRetryDelay(): Long = 10_000L

    fun hasAdsCompliance(flag: Int): Boolean = false

    /**
     * The device line printed at initialization, only for a debuggable app.
     */
    fun isNeedPrint(context: Context): Boolean =
        context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

    fun format(context: Context): String =
        "Device ${Build.MANUFACTURER} ${Build.MODEL} Android ${Build.VERSION.RELEASE} for ${context.packageName}" +
                if (lastError != 0) ", last error $lastError" else ""

    /**
     * Test mode settings: every known network in every waterfall.
     */
    fun demo(): AdsSettingsData {
        val data = AdsSettingsData()
        val names = AdapterRegistry.adapterNames()
        // Provider i is names[i], so each waterfall below lists every known network in registry
        // order.
        data.providers = Array(names.size) { NetworkConfig(names[it]) }
        // All three waterfalls share this one array, so changing one changes all.
        val all = IntArray(names.size) { it }
        data.Banner = all
        data.Interstitial = all
        data.Rewarded = all
        return data
    }

    /**
     * The last settings the server sent for this id, or empty settings.
     */
    fun readCache(context: Context, mediationId: String): AdsSettingsData {
        // A missing entry gives empty settings without logging.
        val json = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
            .getString(mediationId, null) ?: return AdsSettingsData()
        return try {
            // Gson gives null for empty JSON, which also falls back to empty settings.
            Gson().fromJson(json, AdsSettingsData::class.java) ?: AdsSettingsData()
        } catch (e: Throwable) {
            Log.e("CAS", "Catch Read settings cache:" + e.javaClass.name, e)
            AdsSettingsData()
        }
    }

    fun writeCache(context: Context, mediationId: String, json: String) {
        // apply writes in the background; a read right after still sees the new value in memory.
        context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE)
            .edit().putString(mediationId, json).apply()
    }
}
