package com.cleversolutions.ads.bidding

import android.content.Context
import com.cleversolutions.ads.AdConfig
import org.json.JSONStringer

/**
 * What a bidding unit needs to build its OpenRTB request: the floor and the writers of the
 * request's parts.
 */
interface BidRequest {

    val context: Context

    /**
     * Mutable, so a unit can change the floor of its own request; BidItem.floor reads it back.
     */
    var floor: Double

    val config: AdConfig

    val advertisingId: String

    fun formatFloor(): String

    fun hasUserIp(): Boolean

    fun writeRequestInfo(source: JSONStringer): JSONStringer

    fun writeUser(source: JSONStringer): JSONStringer

    fun writeRegs(source: JSONStringer): JSONStringer

    fun writeImp(source: JSONStringer): JSONStringer

    fun writeScreen(source: JSONStringer): JSONStringer

    fun writeApp(source: JSONStringer): JSONStringer

    fun writeDevice(source: JSONStringer): JSONStringer
}
