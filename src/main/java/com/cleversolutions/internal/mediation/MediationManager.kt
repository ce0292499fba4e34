/*
 * Builds and caches the set of mediation network adapters, then feeds them settings, bidding
 * requests and process hooks. getNetworks is the entry point: it walks the registry's adapter
 * names once, skips blocked or unloadable ones, and caches the rest in networks, which the other
 * methods read through getNetwork or getNetworks. applySettings fills app IDs and raises
 * per-ad-type eCPM floors, while createBiddingRequest lets each network add its own fields to a
 * shared JSON object. initSecondProcess turns off debug logging, notifies the cached networks and
 * then clears the cache, so the next getNetworks call rebuilds it.
 */
package com.cleversolutions.internal.mediation

import android.content.Context
import android.util.Log
import androidx.annotation.WorkerThread
import com.cleversolutions.ads.AdType
import com.cleversolutions.ads.AdapterRegistry
import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.internal.AdapterState
import com.cleversolutions.internal.AdsSettingsData
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.max

internal object MediationManager {

    var secondProcessInitialized: Boolean? = null
    var blockList: MutableList<String>? = null
    var settingsMap: Map<String, String>? = null
    var adsLevel: Int = 0
    var userId: String = ""
    private var networks: Map<String, MediationNetwork>? = null
    val adapterState: AdapterState?
        get() = null

    val lastInterstitialTime = AtomicLong(0)

    var isDebug = false
        private set

    @WorkerThread
    fun getNetworks(): Map<String, MediationNetwork> {
        // Returns the cache when it is set; only initSecondProcess resets it to null, so the
        // registry is normally scanned once.
        networks?.let { return it }

        // blockNets holds space-separated adapter names; without that setting it is null and
        // nothing is blocked.
        val blockNets = settingsMap?.get("blockNets")?.split(' ')

        val loadedNetworks = mutableMapOf<String, MediationNetwork>()
        for (name in AdapterRegistry.adapterNames()) {
            if (name.isEmpty()) continue

            val message: String
            if (blockNets?.contains(name) == true) {
                message = "Network in black list"
            } else {
                val result = AdapterResult.create(name)
                // Names that AdapterResult flags as empty are skipped without any log line.
                if (result.isEmptyName) continue
                if (result.isMissing) {
                    message = "SDK Not Found"
                } else {
                    val network = result.adapter
                    if (network != null) {
                        loadedNetworks[name] = network
                        // A created adapter is cached and bypasses the failure logging below.
                        continue
                    }
                    message = "Adapter Not Found"
                }
            }
            // Failures are logged under the mapped display name; a name with no mapping is dropped
            // silently.
            val simpleName = AdapterResult.mapNetworkName(name) ?: continue
            if (isDebug) {
                Log.d("CAS", "Create [$simpleName]: $message")
            }
        }

        if (isDebug) {
            val info = StringBuilder("Create mediation:")
            for ((key, value) in loadedNetworks) {
                val netName = AdapterResult.mapNetworkName(key) ?: continue
                info.append("\n - $netName: ")
                // A throwing getVersionAndVerify leaves that network's line without a version
                // instead of aborting the summary.
                runCatching {
                    info.append(value.getVersionAndVerify())
                }
            }
            Log.d("CAS", info.toString())
        }
        networks = loadedNetworks
        return loadedNetworks
    }

    @Throws(JSONException::class)
    fun createBiddingRequest(settings: JSONObject, type: AdType): JSONObject {
        val networks = getNetworks()

        val adNetworksParams = JSONObject()
        for ((_, network) in networks) {
            try {
                network.buildBiddingRequest(settings, type, adNetworksParams)
            } catch (t: Throwable) {
                Log.e("CAS", "Catch Build bidding request ${network.net}:${t.javaClass.name}", t)
            }
        }
        // When no network wrote parameters, the empty object is returned as is; otherwise it is
        // wrapped as {"adNetworks": {...}}.
        if (adNetworksParams.length() == 0) return adNetworksParams

        val result = JSONObject()
        result.put("adNetworks", adNetworksParams)
        return result
    }

    fun initSecondProcess(context: Context) {
        secondProcessInitialized = true

        if (isDebug) {
            Log.d(
                "CAS",
                "Second process initialized!\nThe second process could be created by services such as Yandex App Metric.\nThe code in the Application.onCreate() method runs for each processes.\nMake sure the third party libraries is only initialized in the main process."
            )
        }
        // Debug is switched off after the notice, so later isDebug checks in this process log
        // nothing.
        isDebug = false

        for ((_, network) in getNetworks()) {
            try {
                network.onInitSecondProcess(context)
            } catch (e: Throwable) {
                Log.e("CAS", "Catch Init second process ${network.net}:${e.javaClass.name}", e)
            }
        }
        // Clearing the cache makes the next getNetworks call scan the registry again.
        networks = null
    }

    // Ad type index: 0 uses bEcpm, 1 uses iEcpm, 2 uses rEcpm
    private fun applyEcpm(
        network: MediationNetwork,
        adTypeIndex: Int,
        data: AdsSettingsData,
        adsLevel: Int
    ) {
        // Any index other than 0, 1 or 2 returns without changing the network.
        val ecpm = when (adTypeIndex) {
            0 -> data.bEcpm
            1 -> data.iEcpm
            2 -> data.rEcpm

            else -> return
        }
        // The floor only rises: with adsLevel 1, ecpm [0.5, 2.0] and a current value of 1.0, the
        // stored value becomes 2.0; a level past the array end leaves it untouched.
        if (adsLevel < ecpm.size) {
            network.adTypeECPM[adTypeIndex] =
                max(ecpm[adsLevel], network.adTypeECPM[adTypeIndex])
        }
    }

    fun applySettings(
        info: NetworkConfig,
        adsData: AdsSettingsData,
        adsLevel: Int
    ) {
        val network = getNetwork(info.name) ?: return

        // A preset app ID is kept; an empty one is filled from adsData by network name, with MAX
        // reusing the AppLovin ID.
        if (network.appID.isEmpty()) {
            val appId: String? = when (network.net) {
                "AdMob" -> adsData.admob_app_id
                "AppLovin" -> adsData.applovin_app_id
                "IronSource" -> adsData.ironsource_app_id
                "MAX" -> adsData.applovin_app_id
                else -> null
            }
            if (appId != null)
                network.appID = appId
        }

        for (adTypeIndex in 0 until 3) {
            applyEcpm(network, adTypeIndex, adsData, adsLevel)
        }

        // Errors from prepareSettings are caught and logged only in debug mode, so one bad config
        // does not reach the caller.
        try {
            network.prepareSettings(info)
        } catch (e: Throwable) {
            if (isDebug) {
                Log.d("CAS", "Apply settings [${info.key()}] with error: $e")
            }
        }
    }

    fun initEarlyNetworks() {
        // Works only on an already built cache; before getNetworks has run, or after the cache is
        // cleared, nothing is initialized.
        networks?.values?.forEach {
            if (it.isEarlyInit()) {
                it.initialize()
            }
        }
    }

    // One char per known adapter: '1' when its network was created, '0' otherwise
    @WorkerThread
    fun getAvailabilityMask(): String {
        val networks = getNetworks()
        val names = AdapterRegistry.adapterNames()
        // Positions follow adapterNames order, so blocked, empty or unloadable names give '0';
        // three names with only the second created give "010".
        val chars = CharArray(names.size)
        var index = 0
        names.forEach {
            chars[index++] = if (networks[it] != null) '1' else '0'
        }
        return String(chars)
    }

    @WorkerThread
    fun getNetwork(net: String) = getNetworks()[net]

    /**
     * Marks that an adapter's state changed (an initialization, a log line); adapterState keeps no
     * state.
     */
    fun setAdapterStateChanged() {}

}
