/*
 * Describes an ad unit by its JSON configuration, name and key.
 */
package com.cleversolutions.ads.mediation

import org.json.JSONException
import org.json.JSONObject

interface AdUnitInfo {

    @get:Throws(JSONException::class)
    val json: JSONObject

    val name: String

    fun key(): String

}
