/*
 * Loads and shows a Unity interstitial for one placement. onInvalidate only calls
 * releaseResources, and onRelease starts UnityAds.load with this object as the listener; load
 * errors map to failure reports. onPresent reports the ad as shown before calling UnityAds.show
 * and filters show failures, and completion schedules disposal whatever the final state.
 */
package com.cleversolutions.adapters.unity

import com.cleversolutions.ads.mediation.MediationAdBase
import com.unity3d.ads.IUnityAdsLoadListener
import com.unity3d.ads.IUnityAdsShowListener
import com.unity3d.ads.UnityAds

class InterstitialAdapter(private val placementId: String) :
    MediationAdBase(), IUnityAdsLoadListener, IUnityAdsShowListener {

    override fun onRelease() {
        UnityAds.load(placementId, this)
    }

    override fun onInvalidate() {
        releaseResources()
    }

    override fun onUnityAdsFailedToLoad(adUnit: String?, error: UnityAds.UnityAdsLoadError?, message: String?) {
        // Each recognized error picks its own category, and three of them add a third numeric
        // argument; a null error or any other error passes the SDK message with 0.
        if (error == UnityAds.UnityAdsLoadError.NO_FILL) {
            postLoadFailure("No Fill", 3)
        } else if (error == UnityAds.UnityAdsLoadError.INVALID_ARGUMENT) {
            postLoadFailure(message, 6, 360f)
        } else if (error == UnityAds.UnityAdsLoadError.INITIALIZE_FAILED) {
            postLoadFailure("Unity not initialized", 0, 120f)
        } else if (error == UnityAds.UnityAdsLoadError.TIMEOUT) {
            postLoadFailure("No connection", 2, 10f)
        } else {
            postLoadFailure(message, 0)
        }
    }

    override fun onUnityAdsAdLoaded(adUnit: String?) {
        onAdLoaded()
    }

    override fun onPresent() {
        getActivity()!!.run {
            // A finishing activity throws instead of calling onShowFailed, and a null activity
            // fails at the !! operator.
            if (isFinishing) throw Exception("Target activity is finishing")
            onAdShown()
            UnityAds.show(this, placementId, this@InterstitialAdapter)
        }
    }

    override fun onUnityAdsShowFailure(adUnit: String?, error: UnityAds.UnityAdsShowError?, message: String?) {
        // Failures for another placement, or with a null error or message, are ignored.
        if (adUnit == placementId && error != null && message != null) {
            // These errors, and messages that mention the show invocation timeout, are dropped
            // without any report.
            if (error == UnityAds.UnityAdsShowError.INTERNAL_ERROR
                || error == UnityAds.UnityAdsShowError.TIMEOUT
                || message.contains("Show Invocation Timeout")
            ) return

            onShowFailed("${error.name} $message")
        }
    }

    override fun onUnityAdsShowStart(adUnit: String?) {

    }

    override fun onUnityAdsShowClick(adUnit: String?) {
        onAdClicked()
    }

    override fun onUnityAdsShowComplete(adUnit: String?, state: UnityAds.UnityAdsShowCompletionState?) {
        if (state == UnityAds.UnityAdsShowCompletionState.COMPLETED) {
            notifyCompleted()
        }
        scheduleDispose()
    }
}
