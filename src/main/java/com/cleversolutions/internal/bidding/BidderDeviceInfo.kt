package com.cleversolutions.internal.bidding

import android.content.Context
import android.content.res.Configuration
import android.net.ConnectivityManager
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import com.cleversolutions.internal.AdsSettingsData
import java.util.Locale

/**
 * What bid requests tell of the device and the app, read once the manager's settings are applied; the IP address is
 * the one the settings give. No advertising id source is known here, so it stays empty.
 */
internal object BidderDeviceInfo {

    var advertisingId = ""
    var userIP = ""
    var appName = ""
    var appVersion = ""
    var userCountry = ""
    var userAgent = ""
    var networkOperator = ""
    var isCleartextTrafficPermitted = true

    /**
     * OpenRTB device type: 4 phone, 5 tablet.
     */
    var screenType = 4

    fun setup(context: Context, data: AdsSettingsData, mediationId: String) {
        // Taken from the settings, not read from the device.
        userIP = data.userIP
        try {
            val pm = context.packageManager
            val info = context.applicationInfo
            appName = pm.getApplicationLabel(info).toString()
            // A missing versionName gives an empty string.
            appVersion = pm.getPackageInfo(context.packageName, 0).versionName.orEmpty()
        } catch (e: Throwable) {
            appName = ""
        }
        val telephony = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        networkOperator = telephony?.networkOperatorName.orEmpty()
        // The SIM network's country in upper case; empty or unknown falls back to the default
        // locale's country.
        userCountry = telephony?.networkCountryIso?.uppercase(Locale.ENGLISH)
            ?.takeIf { it.isNotEmpty() } ?: Locale.getDefault().country
        // The system's default HTTP agent; empty when the property is unset.
        userAgent = System.getProperty("http.agent").orEmpty()
        isCleartextTrafficPermitted = NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted
        // Large and extra-large screens count as tablets; the mask keeps only the size bits of
        // screenLayout.
        screenType = if (context.resources.configuration.screenLayout and
            Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE) 5 else 4
    }

    /**
     * OpenRTB connection type: 0 unknown, 2 wifi, 3 cellular, 1 ethernet.
     */
    @Suppress("DEPRECATION")
    fun getConnectionType(context: Context): Int = try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // No manager, or no active network, gives 0.
        when (manager?.activeNetworkInfo?.type) {
            ConnectivityManager.TYPE_WIFI -> 2
            ConnectivityManager.TYPE_MOBILE -> 3
            ConnectivityManager.TYPE_ETHERNET -> 1
            else -> 0
        }
    } catch (e: SecurityException) {
        // Without the network-state permission the type is unknown.
        0
    }
}
