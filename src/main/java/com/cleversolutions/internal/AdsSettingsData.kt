package com.cleversolutions.internal

import com.cleversolutions.internal.mediation.NetworkConfig

/**
 * Remote settings of one mediation id, as the settings server sends them (read with Gson).
 * Banner, Interstitial and Rewarded list provider indices in waterfall order; the eCPM arrays line
 * up with providers. banner_refresh and inter_delay of -1 keep the local values. userIP is the device's address as
 * the server saw it, which bid requests name.
 */
internal class AdsSettingsData {
    var actual: Boolean = false
    /**
     * Gson fills these by field name, so renaming a field breaks reading both the server's JSON
     * and the cached JSON.
     */
    var providers: Array<NetworkConfig?> = emptyArray()
    /**
     * Each value is an index into providers: Banner [2, 0] tries providers[2] before providers[0].
     */
    var Banner: IntArray = IntArray(0)
    var Interstitial: IntArray = IntArray(0)
    var Rewarded: IntArray = IntArray(0)
    var bEcpm: FloatArray = FloatArray(0)
    var iEcpm: FloatArray = FloatArray(0)
    var rEcpm: FloatArray = FloatArray(0)
    var admob_app_id: String? = null
    var applovin_app_id: String? = null
    var ironsource_app_id: String? = null
    var cancelNetLvl: Int = 0
    var banner_refresh: Int = -1
    var inter_delay: Int = -1
    var waterfallName: String = ""
    var userIP: String = ""
}
