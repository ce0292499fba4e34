// Stand-in for the Fyber Marketplace (Inneractive) SDK's full screen unit controller (com.fyber:marketplace-sdk; the
// one version Maven Central serves lacks members the adapters call, see README): showing the spot's loaded ad shows it
// once: the impression, a click, the video played to the end, the reward of a rewarded spot where a rewarded listener
// waits for it, and the dismissal; a second show enters the error state. Events come on the main thread.
package com.fyber.inneractive.sdk.external;

import android.app.Activity;
import android.util.Log;

import com.fyber.inneractive.sdk.flow.q;

public class InneractiveFullscreenUnitController extends InneractiveUnitController {
    private q<VideoContentListener> content;
    private InneractiveFullscreenAdEventsListenerWithImpressionData listener;
    private InneractiveFullScreenAdRewardedListener rewardedListener;

    @SuppressWarnings("unchecked")
    public void addContentController(q<? extends VideoContentListener> content) {
        this.content = (q<VideoContentListener>) content;
    }

    public void setEventsListener(InneractiveFullscreenAdEventsListenerWithImpressionData listener) {
        this.listener = listener;
    }

    public void setRewardedListener(InneractiveFullScreenAdRewardedListener rewardedListener) {
        this.rewardedListener = rewardedListener;
    }

    public void show(Activity activity) {
        InneractiveAdSpot spot = this.spot;
        boolean ready = spot.isReady();
        spot.used();
        Log.i(InneractiveAdManager.TAG, "full screen " + spot.spotId + ": show");
        InneractiveAdManager.MAIN.post(() -> {
            if (!ready) {
                listener.onAdEnteredErrorState(spot, new AdDisplayError("The ad has already been shown"));
                return;
            }
            listener.onAdImpression(spot);
            listener.onAdImpression(spot, impression());
            // A click is reported on every show; the SDK reports one only when the user clicks.
            listener.onAdClicked(spot);
            VideoContentListener video = content == null ? null : content.getEventsListener();
            if (video != null) {
                video.onProgress(30, 30);
                video.onCompleted();
            }
            boolean rewarded = rewardedListener != null && InneractiveAdManager.REWARDED.contains(spot.spotId);
            if (rewarded)
                rewardedListener.onAdRewarded(spot);
            Log.i(InneractiveAdManager.TAG, "full screen " + spot.spotId + ": clicked, watched to the end"
                    + (rewarded ? ", rewarded" : "") + ", dismissed");
            listener.onAdDismissed(spot);
        });
    }
}
