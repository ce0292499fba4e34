package com.cleversolutions.ads

/**
 * Settings shared by every manager (CAS.settings).
 * Privacy values: 0 undefined; userConsent 1 accepted, 2 denied; ccpaStatus 1 opted out of sale,
 * 2 opted in; taggedAudience 1 children, 2 not children.
 */
interface AdConfig {

    /**
     * Seconds an auto-loaded banner stays before the next one is loaded.
     */
    var bannerRefreshInterval: Int

    /**
     * Seconds between interstitial impressions; 0 means no wait.
     */
    var interstitialInterval: Int

    var allowInterstitialInsteadOfRewarded: Boolean

    var userConsent: Int

    /**
     * 1 here restricts (opted out of sale) while userConsent 1 allows, so the two scales run
     * opposite.
     */
    var ccpaStatus: Int

    var taggedAudience: Int

    /**
     * 0 loads ads on its own after each result (auto); any other value only on request.
     */
    var loadingMode: Int

    var mutedAdSounds: Boolean

    /**
     * The networks log what they do.
     */
    var debugMode: Boolean

    /**
     * Advertising ids of the devices that get the networks' test ads.
     */
    var testDeviceIDs: MutableSet<String>

    /**
     * The device's Android API level.
     */
    val apiLevel: Int get() = android.os.Build.VERSION.SDK_INT
}
