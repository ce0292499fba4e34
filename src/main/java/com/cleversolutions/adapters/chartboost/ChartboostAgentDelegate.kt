/*
 * Routes Chartboost delegate callbacks, which name an ad only by its location string, to the
 * ChartboostAd agent registered for that location. Agents are kept in two maps, one for
 * interstitials and one for rewarded videos, so a location can hold one agent of each kind.
 * Registering another agent for the same location and kind replaces the earlier one. A
 * ChartboostAd caches its location on release, or reports itself loaded at once if content is
 * already cached. It shows through the static Chartboost API and turns load errors into message
 * and code pairs for postLoadFailure.
 */
package com.cleversolutions.adapters.chartboost

import com.chartboost.sdk.Chartboost
import com.chartboost.sdk.ChartboostDelegate
import com.chartboost.sdk.Model.CBError
import com.cleversolutions.adapters.ChartboostAdapter
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler

class ChartboostAgentDelegate(private val adapter: ChartboostAdapter) : ChartboostDelegate() {

    /**
     * Keyed by location. A callback for a location with no agent, including a null location, is
     * ignored through the safe call.
     */
    private val interstitialAgents = mutableMapOf<String, ChartboostAd>()
    private val rewardedAgents = mutableMapOf<String, ChartboostAd>()

    fun registerAgent(ad: ChartboostAd) {
        // Registration is posted to the main thread, so an agent registered from another thread is
        // not in the map until that post runs.
        CallScheduler.postMain {
            // Ad type 2 is interstitial, any other type is rewarded
            val agents = if (ad.adType == 2)
                interstitialAgents
            else rewardedAgents
            agents[ad.location] = ad
        }
    }

    override fun didDisplayInterstitial(location: String?) {
        interstitialAgents[location]?.onAdShown()
    }

    override fun willDisplayInterstitial(location: String?) = Unit // Nothing

    override fun didClickInterstitial(location: String?) {
        interstitialAgents[location]?.onAdClicked()
    }

    override fun didCacheInterstitial(location: String?) {
        interstitialAgents[location]?.onAdLoaded()
    }

    override fun didFailToLoadInterstitial(location: String?, error: CBError.CBImpressionError?) {
        interstitialAgents[location]?.reportError(error)
    }

    override fun didDismissInterstitial(location: String?) {
        // Dismissal disposes the agent but leaves it in the map until another registration for the
        // location replaces it.
        interstitialAgents[location]?.scheduleDispose()
    }

    override fun didInitialize() {
        // The adapter is told that initialization succeeded.
        adapter.onInitialized(true, "")
    }

    override fun didCompleteRewardedVideo(location: String?, reward: Int) {
        // The reward amount is not used; completion only calls notifyCompleted.
        rewardedAgents[location]?.notifyCompleted()
    }

    override fun didDisplayRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdShown()
    }

    override fun didClickRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdClicked()
    }

    override fun didCacheRewardedVideo(location: String?) {
        rewardedAgents[location]?.onAdLoaded()
    }

    override fun didFailToLoadRewardedVideo(location: String?, error: CBError.CBImpressionError?) {
        rewardedAgents[location]?.reportError(error)
    }

    override fun didDismissRewardedVideo(location: String?) {
        rewardedAgents[location]?.scheduleDispose()
    }

    class ChartboostAd(val location: String, val adType: Int) : MediationAdBase() {

        private val isAdCached: Boolean
            get() = if (adType == 2) Chartboost.hasInterstitial(location)
            else Chartboost.hasRewardedVideo(location)

        /**
         * Ready requires both the base state and the SDK reporting cached content for this
         * location and ad type.
         */
        override fun isReady(): Boolean = super.isReady() && isAdCached

        override fun onRelease() {
            // Content that is already cached is reported loaded without a new request. Otherwise
            // the SDK is asked to cache, and the result comes back through the delegate's didCache
            // or didFailToLoad callbacks.
            if (isAdCached) {
                onAdLoaded()
            } else if (adType == 2) {
                Chartboost.cacheInterstitial(location)
            } else {
                Chartboost.cacheRewardedVideo(location)
            }
        }

        override fun onInvalidate() {
            // Nothing is created ahead of the request, so invalidation goes straight to
            // releaseResources.
            releaseResources()
        }

        override fun onPresent() {
            if (adType == 2) {
                Chartboost.showInterstitial(location)
            } else Chartboost.showRewardedVideo(location)
        }

        fun reportError(error: CBError.CBImpressionError?) {
            val message: String?
            val errorCode: Int
            // For example, NO_AD_FOUND posts "No Fill" with code 3. A null error falls to the else
            // branch and posts a null message with code 0.
            when (error) {
                CBError.CBImpressionError.SESSION_NOT_STARTED -> {
                    message = "Not Initialized"
                    errorCode = 0
                }

                CBError.CBImpressionError.INTERNET_UNAVAILABLE, CBError.CBImpressionError.NETWORK_FAILURE, CBError.CBImpressionError.INTERNET_UNAVAILABLE_AT_SHOW -> {
                    message = "No connection"
                    errorCode = 2
                }

                CBError.CBImpressionError.INVALID_LOCATION, CBError.CBImpressionError.FIRST_SESSION_INTERSTITIALS_DISABLED, CBError.CBImpressionError.INCOMPATIBLE_API_VERSION, CBError.CBImpressionError.WRONG_ORIENTATION -> {
                    // These errors use the enum name itself as the message, for example
                    // "INVALID_LOCATION" with code 6.
                    message = error.name
                    errorCode = 6
                }

                CBError.CBImpressionError.NO_AD_FOUND -> {
                    message = "No Fill"
                    errorCode = 3
                }

                CBError.CBImpressionError.ASSETS_DOWNLOAD_FAILURE -> {
                    message = "Bad request"
                    errorCode = 0
                }

                CBError.CBImpressionError.ERROR_LOADING_WEB_VIEW, CBError.CBImpressionError.WEB_VIEW_PAGE_LOAD_TIMEOUT, CBError.CBImpressionError.WEB_VIEW_CLIENT_RECEIVED_ERROR -> {
                    message = "WebView error"
                    errorCode = 0
                }

                CBError.CBImpressionError.ASSET_PREFETCH_IN_PROGRESS -> {
                    message = "Prefetch in progress"
                    errorCode = 1001
                }

                CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE -> {
                    message = "Already displayed"
                    errorCode = 2002
                }

                CBError.CBImpressionError.USER_CANCELLATION -> {
                    message = "User cancellation"
                    errorCode = 0
                }

                CBError.CBImpressionError.TOO_MANY_CONNECTIONS -> {
                    message = "Too many requests are pending for that location"
                    errorCode = 0
                }

                else -> {
                    message = error?.name
                    errorCode = 0
                }
            }
            postLoadFailure(message, errorCode)
        }
    }

}
