/*
 * Routes IronSource demand-only interstitial and rewarded video callbacks to per-instance
 * mediation agents. createAgent builds an agent for an instance id and registers it in one of two
 * id-keyed maps: ad type 2 goes to the interstitial map and any other type to the rewarded map.
 * The agents start loads and shows through the static IronSource demand-only calls with their
 * instance id. IronSource reports results back to this listener, which looks up the agent by that
 * id and forwards load, show, click, close and reward events. Callbacks for ids with no registered
 * agent are dropped silently.
 */
package com.cleversolutions.adapters.ironsource

import android.app.Activity
import com.cleversolutions.ads.mediation.MediationAdBase
import com.cleversolutions.basement.CallScheduler
import com.ironsource.environment.ContextProvider
import com.ironsource.mediationsdk.IronSource
import com.ironsource.mediationsdk.logger.IronSourceError
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener

internal class IronSourceDemandOnlyListener : ISDemandOnlyInterstitialListener,
    ISDemandOnlyRewardedVideoListener {

    /**
     * Both maps are keyed by IronSource instance id. A second agent created for the same id and
     * type replaces the first, and because the two maps are separate, one id may appear in both.
     */
    private val interstitialAgents = LinkedHashMap<String, MediationAdBase>()
    private val rewardedAgents = LinkedHashMap<String, MediationAdBase>()

    // Ad type 2 is interstitial, any other type is rewarded video
    private fun registerAgent(adType: Int, id: String, agent: MediationAdBase) {
        val agents =
            if (adType == 2) interstitialAgents else rewardedAgents
        agents[id] = agent
    }

    fun createAgent(id: String, adType: Int): MediationAdBase {
        val agent = when (adType) {
            2 -> DemandOnlyInterstitialAgent(id)
            else -> DemandOnlyRewardedVideoAgent(id)
        }
        // Registration is handed to CallScheduler.postMain rather than done inline, so until that
        // block runs, callbacks for this id find no agent and are ignored.
        CallScheduler.postMain { registerAgent(adType, id, agent) }
        return agent
    }

    // ISDemandOnlyInterstitialListener
    override fun onInterstitialAdReady(id: String?) {
        // A null id matches no entry, since only non-null ids are ever stored.
        interstitialAgents[id]?.onAdLoaded()
    }

    override fun onInterstitialAdLoadFailed(id: String?, ironSourceError: IronSourceError?) {
        handleLoadError(interstitialAgents[id], ironSourceError)
    }

    override fun onInterstitialAdClicked(id: String?) {
        interstitialAgents[id]?.onAdClicked()
    }

    override fun onInterstitialAdOpened(id: String?) {
        interstitialAgents[id]?.onAdShown()
    }

    override fun onInterstitialAdClosed(id: String?) {
        // Closing schedules disposal of the agent, but the map entry is not removed here and stays
        // until a new agent for the id replaces it.
        interstitialAgents[id]?.scheduleDispose()
    }

    override fun onInterstitialAdShowFailed(id: String?, ironSourceError: IronSourceError?) {
        interstitialAgents[id]
            ?.onShowFailed(ironSourceError?.errorMessage ?: "Empty error")
    }

    // ISDemandOnlyRewardedVideoListener
    override fun onRewardedVideoAdLoadSuccess(id: String?) {
        rewardedAgents[id]?.onAdLoaded()
    }

    override fun onRewardedVideoAdLoadFailed(id: String?, ironSourceError: IronSourceError?) {
        handleLoadError(rewardedAgents[id], ironSourceError)
    }

    override fun onRewardedVideoAdOpened(id: String?) {
        rewardedAgents[id]?.onAdShown()
    }

    override fun onRewardedVideoAdClosed(id: String?) {
        rewardedAgents[id]?.scheduleDispose()
    }

    override fun onRewardedVideoAdShowFailed(id: String?, error: IronSourceError?) {
        rewardedAgents[id]?.onShowFailed(error?.errorMessage ?: "Empty error")
    }

    override fun onRewardedVideoAdClicked(id: String?) {
        rewardedAgents[id]?.onAdClicked()
    }

    override fun onRewardedVideoAdRewarded(id: String?) {
        // The reward callback is forwarded as notifyCompleted, the same call the Kidoz interstitial
        // adapter makes from its c() callback.
        rewardedAgents[id]?.notifyCompleted()
    }

    // IronSource error codes grouped by the failure cause and reload delay
    private fun handleLoadError(requester: MediationAdBase?, error: IronSourceError?) {
        // Errors for instance ids without a registered agent are dropped.
        requester ?: return
        // A null error has a null code, so it falls to the else branch and yields "null Code:
        // null". For example, code 520 posts "No Internet" with code 2 and 10f as the third
        // argument.
        when (error?.errorCode) {
            509, 1024, 1035, 606, 1058, 510, 1158 -> {
                requester.postLoadFailure("No Fill", 3)
            }

            520 -> {
                requester.postLoadFailure(
                    "No Internet",
                    2,
                    10f
                )
            }

            604 -> {
                requester.postLoadFailure(
                    "Frequency capped",
                    0,
                    10f
                )
            }

            524,
            526 -> {
                requester.postLoadFailure(
                    "Reached cap limit",
                    1004,
                    360f
                )
            }

            1057 -> {
                requester.postLoadFailure(
                    "Expired ads",
                    3,
                    1f
                )
            }

            508, 600, 601, 602, 603, 607, 612, 1010 -> {
                requester.postLoadFailure(
                    "Not initialized",
                    0,
                    10f
                )
            }

            // The !! cannot fail here, because matching a numeric code means the error is
            // non-null. This group keeps the SDK's own message.
            527, 501, 502, 505, 506, 615, 616, 1020, 1021, 1029, 1031 -> {
                requester.postLoadFailure(
                    error!!.errorMessage,
                    6,
                    360f
                )
            }

            else -> {
                // Unlisted codes post the SDK message with the code appended and pass no third
                // argument, leaving it at postLoadFailure's default.
                requester.postLoadFailure(
                    "${error?.errorMessage} Code: ${error?.errorCode}",
                    0
                )
            }
        }
    }

    /**
     * The agent's load and show outcomes arrive through the enclosing listener's interstitial
     * callbacks for sdkInstanceId, not from the calls made here.
     */
    private class DemandOnlyInterstitialAgent(private val sdkInstanceId: String) : MediationAdBase() {

        override fun isAllowed() = false

        /**
         * An instance that is already ready is reported loaded at once without a new request;
         * otherwise a load is started with the current activity.
         */
        override fun onInvalidate() {
            if (IronSource.isISDemandOnlyInterstitialReady(sdkInstanceId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyInterstitial(getActivity(), sdkInstanceId)
            }
        }

        override fun onPresent() {
            // Readiness is checked again at show time, and a not-ready instance fails the show
            // without calling IronSource.
            if (IronSource.isISDemandOnlyInterstitialReady(sdkInstanceId)) {
                // Sets new Activity for IronSource Context
                (getContext() as? Activity)?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                IronSource.showISDemandOnlyInterstitial(sdkInstanceId)
            } else {
                onShowFailed("Ad Not Ready")
            }
        }
    }

    private class DemandOnlyRewardedVideoAgent(private val sdkInstanceId: String) : MediationAdBase() {

        override fun isAllowed() = false

        /**
         * Mirrors the interstitial agent, using the rewarded video availability check and load
         * call.
         */
        override fun onInvalidate() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(sdkInstanceId)) {
                onAdLoaded()
            } else {
                IronSource.loadISDemandOnlyRewardedVideo(getActivity(), sdkInstanceId)
            }
        }

        override fun onPresent() {
            if (IronSource.isISDemandOnlyRewardedVideoAvailable(sdkInstanceId)) {
                // Sets new Activity for IronSource Context
                (getContext() as? Activity)?.let {
                    ContextProvider.getInstance().updateActivity(it)
                }
                IronSource.showISDemandOnlyRewardedVideo(sdkInstanceId)
            } else {
                onShowFailed("Ad Not Ready")
            }
        }
    }
}
