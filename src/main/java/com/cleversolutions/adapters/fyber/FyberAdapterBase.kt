/*
 * Fyber network base that reports version strings and the fullscreen activity class, and validates
 * the app id. prepareSettings takes appID from the ad unit JSON's "appId" only when none is set
 * yet, and getVerifyError then rejects an empty or non-numeric value.
 */
package com.cleversolutions.adapters.fyber

import com.cleversolutions.ads.mediation.AdUnitInfo
import com.cleversolutions.ads.mediation.MediationNetwork
import com.fyber.inneractive.sdk.activities.InneractiveFullscreenAdActivity
import com.fyber.inneractive.sdk.external.InneractiveAdManager

import kotlin.reflect.KClass

import org.json.JSONException

abstract class FyberAdapterBase(net: String) : MediationNetwork(net) {

    override fun getRequiredVersion(): String {
        return "8.1.5"
    }

    override fun getAdapterVersion(): String {
        return "8.1.5.0"
    }

    override fun getNetworkClass(): KClass<out Any> {
        return InneractiveFullscreenAdActivity::class
    }

    override fun getVerifyError(): String {
        if (appID.isEmpty()) {
            return "App Id is empty"
        }
        val id = appID
        // matches needs the whole string to be digits, so "123" passes but "12a" fails; returning
        // "" means no error.
        if (!Regex("[0-9]+").matches(id)) {
            return "Invalid App Id. Only numbers required."
        }
        return ""
    }

    override fun getVersionAndVerify(): String {
        return InneractiveAdManager.getVersion()
    }

    @Throws(JSONException::class)
    override fun prepareSettings(info: AdUnitInfo) {
        if (appID.isEmpty()) appID = info.json.optString("appId")
    }

}
