// Stand-in for the Pangle SDK's rewarded video (com.pangle.global:ads-sdk, not on Maven Central; see README): shown
// once, it is shown, its bar is clicked, it plays to the end, the reward is verified and it closes; a second show is a
// video error. Events come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();
    }

    private final String codeId;
    private RewardAdInteractionListener listener;
    private boolean shown;

    TTRewardVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        boolean again = shown;
        shown = true;
        Log.i(TTAdSdk.TAG, "rewarded video " + codeId + ": show" + (again ? ", already shown" : ""));
        TTAdSdk.MAIN.post(() -> {
            if (again) {
                listener.onVideoError();
                return;
            }
            listener.onAdShow();
            listener.onAdVideoBarClick();
            listener.onVideoComplete();
            listener.onRewardVerify(true, 1, "reward", 0, "");
            Log.i(TTAdSdk.TAG, "rewarded video " + codeId + ": clicked, watched to the end, rewarded, closed");
            listener.onAdClose();
        });
    }
}
