package com.cleversolutions.ads.mediation

import org.json.JSONException
import org.json.JSONObject

/**
 * Ad unit descriptor. MediationAdBase uses an empty name and unit id when no unit is set.
 */
interface AdUnitInfo {

    @Throws(JSONException::class)
    fun toJson(): JSONObject

    val name: String

    val unitId: String

}
