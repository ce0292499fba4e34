/*
 * Builds a mediation network adapter by reflection from a network name and records whether the
 * name was empty or the adapter class is absent. create is the entry point, and mapNetworkName is
 * a separate name translation that create does not call.
 */
package com.cleversolutions.internal.mediation

import com.cleversolutions.ads.mediation.MediationNetwork
import com.cleversolutions.internal.Logger
import java.util.Locale

class AdapterResult private constructor(
    val isEmptyName: Boolean,
    val isMissing: Boolean,
    val adapter: MediationNetwork?
) {
    companion object AdapterFactory {

        fun create(net: String): AdapterResult {
            if (net.isEmpty()) {
                return AdapterResult(true, true, null)
            }
            var missing = true
            // missing turns false only once instantiation returns, so a class that loads but
            // throws on construction counts as present with a null adapter; a loaded class that is
            // not a MediationNetwork also gives a null adapter with missing false.
            val adapter = try {
                instantiateAdapter(net)
                    .also { missing = false }
            } catch (ex: NoClassDefFoundError) {
                null
            } catch (ex: ClassNotFoundException) {
                null
            } catch (ex: Throwable) {
                Logger.debug("Create [$net]: $ex")
                missing = false
                null
            }
            return AdapterResult(false, missing, adapter)
        }

        private fun instantiateAdapter(net: String): MediationNetwork? {
            // For example "unity" becomes com.cleversolutions.adapters.UnityAdapter, since only
            // the first letter is upper-cased.
            val className = "com.cleversolutions.adapters." + net
                .capitalize(Locale.ENGLISH) + "Adapter"
            return Class.forName(className).newInstance() as? MediationNetwork
        }

        fun mapNetworkName(net: String): String? {
            return when (net) {
                "Yandex" -> "YandexAds"
                "PSVTarget" -> "CrossPromo"
                "AdMob" -> "GoogleAds"
                "Facebook" -> "AudienceNetwork"
                "Unity" -> "UnityAds"
                "MAX", "FairBid" -> null
                else -> net
            }
        }

    }
}
