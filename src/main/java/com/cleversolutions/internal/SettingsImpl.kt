/*
 * Holds the AdConfig settings as plain mutable fields with their starting values; nothing here
 * checks their ranges or reacts when a value changes.
 */
package com.cleversolutions.internal

import com.cleversolutions.ads.AdConfig

internal class SettingsImpl : AdConfig {
    override var bannerRefreshInterval: Int = 30
    override var interstitialInterval: Int = 0
    override var allowInterstitialInsteadOfRewarded: Boolean = false
    override var userConsent: Int = 0
    override var ccpaStatus: Int = 0
    override var taggedAudience: Int = 0
    override var loadingMode: Int = 0
    override var mutedAdSounds: Boolean = false
    override var debugMode: Boolean = false
    /**
     * This starts as an empty HashSet that callers can fill in place.
     */
    override var testDeviceIDs: MutableSet<String> = HashSet()
}
