/*
 * Describes one network's ad unit config read through Gson field names, exposing its settings
 * string as parsed JSON. Identity is the name plus an optional label, shared by key, equals and
 * hashCode.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.AdUnitInfo
import com.google.gson.annotations.SerializedName
import org.json.JSONException
import org.json.JSONObject

internal class NetworkConfig(
    @SerializedName("net") override val name: String = "",
    @SerializedName("label") val label: String = "",
    @SerializedName("settings") val settings: String = "",
    @SerializedName("lvl") val level: Int = 0
) : AdUnitInfo {
    override val json: JSONObject
        /**
         * settings is parsed again on every read; an empty or malformed string throws
         * JSONException.
         */
        @Throws(JSONException::class)
        get() = JSONObject(settings)

    /**
     * Name "AdMob" with label "b" gives "AdMob_b"; an empty label gives just "AdMob".
     */
    override fun key(): String = if (label.isEmpty()) name else "${name}_${label}"

    override fun toString() =
        if (settings.isEmpty()) key() + " with no data"
        else key() + " with " + settings

    /**
     * level and settings are ignored, so configs differing only there are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is NetworkConfig) return false
        return name == other.name && label == other.label
    }

    override fun hashCode(): Int = 31 * name.hashCode() + label.hashCode()

    companion object
}
