/*
 * Loads and shows an AdColony full-screen ad, rewarded or not, for one zone. The agent delegates
 * to an inner listener that holds the loaded ad: onInvalidate calls requestAd, onPresent calls
 * showAd, and dispose destroys the ad. Because the listener is an inner class, its callbacks
 * report load, show, click and reward events straight through the agent's base methods. Click,
 * open, close and expiry callbacks take effect only when they refer to the ad being held.
 */
package com.cleversolutions.adapters.adcolony

import com.adcolony.sdk.AdColony
import com.adcolony.sdk.AdColonyAdOptions
import com.adcolony.sdk.AdColonyInterstitial
import com.adcolony.sdk.AdColonyInterstitialListener
import com.adcolony.sdk.AdColonyReward
import com.adcolony.sdk.AdColonyRewardListener
import com.adcolony.sdk.AdColonyZone
import com.cleversolutions.ads.mediation.MediationAdBase

internal class InterstitialAgent(zone: String, rewarded: Boolean, private val adm: String?) :
    MediationAdBase() {

    private val listener = InterstitialListener(zone, rewarded)

    override fun isAllowed(): Boolean = false

    /**
     * Ready only while the listener holds a filled ad, which is set in onRequestFilled and cleared
     * by destroyAd.
     */
    override fun isReady(): Boolean = super.isReady() && listener.getAd() != null

    private inner class InterstitialListener(private val zone: String, private val rewarded: Boolean)
        : AdColonyInterstitialListener(), AdColonyRewardListener {

        private val isSdkUnavailable: Boolean
            get() = AdColony.getSDKVersion().isEmpty()

        private var ad: AdColonyInterstitial? = null

        fun getAd() = ad

        fun destroyAd() {
            ad?.destroy()
            ad = null
        }

        fun requestAd(adm: String?) {
            if (isSdkUnavailable) {
                postLoadFailure("Not initialized", 0, 5f)
                return
            }
            val options = AdColonyAdOptions()
            if (adm.isNullOrEmpty() == false) {
                logInfo("Load ad with adm : $adm")
                options.setOption("adm", adm)
            }
            AdColony.requestInterstitial(zone, this, options)
        }

        /**
         * The show fails when no ad is held or the held ad has expired, and a false return from
         * show also counts as a failure.
         */
        fun showAd() {
            val adInstance = ad
            if (adInstance == null) {
                onShowFailed("Ad instance is Null")
                return
            } else if (adInstance.isExpired) {
                onShowFailed("Ad is expired")
                return
            }
            // The reward listener is registered just before showing, and only for rewarded agents,
            // so onReward only then reaches notifyCompleted.
            if (rewarded) AdColony.setRewardListener(this)
            if (!adInstance.show()) {
                onShowFailed("Look at AdColony console for details")
            }
        }

        override fun onClicked(interstitial: AdColonyInterstitial?) {
            if (ad == interstitial) onAdClicked()
        }

        override fun onClosed(interstitial: AdColonyInterstitial?) {
            if (ad == interstitial) scheduleDispose()
        }

        /**
         * Expiry of the held ad is reported as a load failure rather than a show event.
         */
        override fun onExpiring(interstitial: AdColonyInterstitial?) {
            if (ad == interstitial)
                postLoadFailure("Content expiring", 1001, 1f)
        }

        override fun onLeftApplication(interstitial: AdColonyInterstitial?) {}

        override fun onOpened(interstitial: AdColonyInterstitial?) {
            if (ad == interstitial) onAdShown()
        }

        /**
         * The parameter shadows the field; the field is assigned only after the zone and reward
         * checks pass.
         */
        override fun onRequestFilled(ad: AdColonyInterstitial?) {
            if (zone != ad?.zoneID) return
            if (rewarded) {
                // If the SDK returns no zone object, the reward check is skipped and the ad is
                // accepted.
                val adZone = AdColony.getZone(zone)
                if (adZone != null && !adZone.isRewarded) {
                    postLoadFailure("Zone used for rewarded video have no reward option", 6)
                    return
                }
            }
            this.ad = ad
            onAdLoaded()
        }

        override fun onRequestNotFilled(adZone: AdColonyZone?) {
            if (adZone != null && zone == adZone.zoneID) {
                // Zone type 1 is the banner format, which can not be shown here
                if (adZone.zoneType == 1)
                    postLoadFailure("Ad Zone have invalid format", 6)
                else if (adZone.isValid)
                    postLoadFailure("No Fill", 3)
                else postLoadFailure("Ad Zone invalid", 0)
            }
        }

        override fun onReward(reward: AdColonyReward) {
            notifyCompleted()
        }
    }

    override fun onInvalidate() {
        listener.requestAd(adm)
    }

    override fun onPresent() {
        listener.showAd()
    }

    /**
     * Destroying the held ad also makes isReady report not ready until the next fill.
     */
    override fun dispose() {
        super.dispose()
        listener.destroyAd()
    }
}
