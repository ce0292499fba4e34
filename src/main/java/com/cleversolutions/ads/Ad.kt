package com.cleversolutions.ads

/**
 * The ad that was shown, as the app sees it in AdCallback.onShown.
 */
interface Ad {

    fun getAdType(): AdType

    fun getNetworkName(): String

    /**
     * How the price is known: 0 floor, 1 bid, 2 not disclosed by the network.
     */
    fun getState(): Int

    /**
     * The unit the ad came from.
     */
    fun getInstanceId(): String

    /**
     * The price per thousand impressions; getState tells how it is known.
     */
    fun getEcpm(): Double
}
