/*
 * Fills the sections of a JSON bid request for one bid unit from SDK settings, user defaults and
 * cached device info. Each write method appends keys to a JSONStringer whose enclosing object the
 * caller has already opened, and returns the same stringer. Nested ext and geo objects are opened
 * and closed inside the method. requestBid stores the floor price before scheduling the unit's
 * timeout and attaching this encoder, so formatFloor and writeImp see the new floor.
 */
package com.cleversolutions.internal.bidding

import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.util.Log
import com.cleversolutions.ads.AdConfig
import com.cleversolutions.ads.android.CAS
import com.cleversolutions.ads.bidding.BidItem
import com.cleversolutions.ads.bidding.BidRequest
import com.cleversolutions.internal.mediation.MediationManager
import com.cleversolutions.internal.mediation.UnitTimeoutTask
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Calendar
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONStringer

internal class BidRequestEncoder(
    override val context: Context
) : BidRequest, UnitTimeoutTask() {

    override var floor: Double = 0.0

    override val config: AdConfig
        get() = CAS.settings

    override val advertisingId: String
        get() = BidderDeviceInfo.advertisingId

    /**
     * Two decimals with a dot separator regardless of device locale: 1.234 gives "1.23", 2.0 gives
     * "2" and 0.5 gives "0.5".
     */
    override fun formatFloor(): String {
        return DecimalFormat("#.##",
            DecimalFormatSymbols.getInstance(Locale.ENGLISH)
        ).format(floor)
    }

    override fun hasUserIp(): Boolean {
        return BidderDeviceInfo.userIP.isNotEmpty()
    }

    /**
     * Zero width marks metrics not yet loaded; a failed lookup keeps the empty metrics and is
     * retried on the next call.
     */
    private var metrics = DisplayMetrics()
    private fun resolveMetrics(): DisplayMetrics {
        if (metrics.widthPixels == 0) {
            try {
                metrics = context.resources.displayMetrics
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Get display metrics failed:" + e.javaClass.name, e)
            }
        }
        return metrics
    }

    override fun writeRequestInfo(source: JSONStringer): JSONStringer = source.apply {
        key("cur").array().value("USD").endArray()
        key("tmax").value(2000)

        // Only an explicit true marks the request as a test; null counts as false.
        if (MediationManager.secondProcessInitialized == true) {
            key("test").value(1)
        }
    }

    override fun writeUser(source: JSONStringer): JSONStringer = source.apply {
        val defaults = CAS.defaults
        // Gender 1 and 2 map to "M" and "F"; any other value leaves the key out.
        if (defaults.gender == 1) {
            key("gender").value("M")
        } else if (defaults.gender == 2) {
            key("gender").value("F")
        }
        if (defaults.age > 0) {
            try {
                // The year of birth from the age: with the current year 2030 and age 30 it
                // writes 2000.
                val yob = Calendar.getInstance()[Calendar.YEAR] - defaults.age
                key("yob").value(yob)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Calculate User year of birth failed:" + e.javaClass.name, e)
            }
        }
        // The ext object is always written, even when empty: consent 1 writes 1, 2 writes 0 and
        // anything else writes nothing.
        key("ext").`object`()
        val consent = config.userConsent
        if (consent == 1) {
            key("consent").value(1)
        } else if (consent == 2) {
            key("consent").value(0)
        }
        endObject()
    }

    override fun writeRegs(source: JSONStringer): JSONStringer = source.apply {
        val coppa = config.taggedAudience
        if (coppa == 1) {
            key("coppa").value(1)
        } else if (coppa == 2) {
            key("coppa").value(0)
        }
        key("ext").`object`()
        // Any non-zero consent value, given or denied, writes gdpr as 1.
        if (config.userConsent != 0) {
            key("gdpr").value(1)
        }
        val usPrivacy = config.ccpaStatus
        // us_privacy is always present, with a fixed string chosen by ccpaStatus being 1, 2 or any
        // other value.
        key("us_privacy").value(
            when (usPrivacy) {
                1 -> "1YY-"
                2 -> "1YN-"
                else -> "1---"
            }
        )
        endObject()
    }

    override fun writeImp(source: JSONStringer): JSONStringer = source.apply {
        key("bidfloor").value(floor)
        key("bidfloorcur").value("USD")
        key("secure").value(BidderDeviceInfo.isCleartextTrafficPermitted)
    }

    override fun writeScreen(source: JSONStringer): JSONStringer = source.apply {
        resolveMetrics().apply {
            // Converts pixels to density-independent units: 1080 px at density 2.75 gives 392.7,
            // rounded to 393; zero density, from unloaded metrics, omits both keys.
            if (density > 0) {
                key("w").value((widthPixels / density).roundToInt())
                key("h").value((heightPixels / density).roundToInt())
            }
        }
    }

    override fun writeApp(source: JSONStringer): JSONStringer = source.apply {
        val packageName = context.applicationContext.packageName
        key("bundle").value(packageName)
        key("storeurl").value("https://play.google.com/store/apps/details?id=$packageName")
        key("privacypolicy").value(1)
        BidderDeviceInfo.apply {
            if (appName.isNotEmpty()) {
                key("name").value(appName)
            }
            if (appVersion.isNotEmpty()) {
                key("ver").value(appVersion)
            }
        }
    }

    override fun writeDevice(source: JSONStringer): JSONStringer = source.apply {
        // The geo object is always written; location keys appear only when a location is set, and
        // country only when it is known.
        key("geo").`object`()
        CAS.defaults.location?.let {
            key("lat").value(it.latitude)
            key("lon").value(it.longitude)
            key("accuracy").value(it.accuracy)
            key("type").value(1)
        }
        BidderDeviceInfo.apply {
            if (userCountry.isNotEmpty()) {
                key("country").value(userCountry)
            }
        }
        endObject()

        BidderDeviceInfo.apply {
            key("ua").value(userAgent)
            key("dnt").value(0)
            key("lmt").value(0)
            key("ip").value(userIP)
            // ifa is omitted when no advertising id is available.
            if (this@BidRequestEncoder.advertisingId.isNotEmpty()) {
                key("ifa").value(this@BidRequestEncoder.advertisingId)
            }
            key("devicetype").value(screenType)

            key("make").value(Build.BRAND)
            key("model").value(Build.MODEL)
            key("os").value("Android")
            key("osv").value(Build.VERSION.RELEASE)
            key("language").value(Locale.getDefault().language)
            key("carrier").value(networkOperator)
            key("connectiontype").value(getConnectionType(context))

            resolveMetrics().apply {
                // Here width and height are raw pixels, unlike in writeScreen.
                key("w").value(widthPixels)
                key("h").value(heightPixels)
            }
        }
    }

    fun requestBid(unit: BidItem, floorPrice: Double) {
        floor = floorPrice
        schedule(unit, 5L)
        unit.attachEncoder(this)
    }

}
