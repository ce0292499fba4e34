/*
 * Passes an Ad to user callbacks, delegating every getter to the wrapped ad except eCPM, which is
 * adjusted.
 */
package com.cleversolutions.internal.content

import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdType

class AdWrapper(private val internalAd: Ad) : Ad {

    /**
     * State 2 reports 0.0; any other state reports 90% of the wrapped value, for example 2.0
     * becomes 1.8.
     */
    override fun getEcpm(): Double = if (internalAd.getState() == 2) {
        0.0
    } else {
        internalAd.getEcpm() * 0.9
    }

    override fun getAdType(): AdType = internalAd.getAdType()

    override fun getNetworkName(): String = internalAd.getNetworkName()

    override fun getState(): Int = internalAd.getState()

    override fun getInstanceId(): String = internalAd.getInstanceId()

}
