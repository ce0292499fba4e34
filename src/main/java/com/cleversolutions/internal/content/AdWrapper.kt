package com.cleversolutions.internal.content

import com.cleversolutions.ads.Ad
import com.cleversolutions.ads.AdType

class AdWrapper(private val internalAd: Ad) : Ad {

    /**
     * State 2 always reports zero eCPM; otherwise the value is scaled by 0.9, so 2.0 becomes 1.8.
     */
    override fun getEcpm(): Double = if (internalAd.state == 2) {
        0.0
    } else {
        internalAd.ecpm * 0.9
    }

    override fun getAdType(): AdType = internalAd.adType

    override fun getNetworkName(): String = internalAd.networkName

    override fun getState(): Int = internalAd.state

    override fun getInstanceId(): String = internalAd.instanceId

}
