// Stand-in for the Pangle SDK's full screen video (com.pangle.global:ads-sdk, not on Maven Central; see README): shown
// once, it is shown, its bar is clicked, it plays to the end and closes. Events come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.util.Log;

public class TTFullScreenVideoAd {
    public interface FullScreenVideoAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final String codeId;
    private FullScreenVideoAdInteractionListener listener;
    private boolean shown;

    TTFullScreenVideoAd(String codeId) {
        this.codeId = codeId;
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        boolean again = shown;
        shown = true;
        Log.i(TTAdSdk.TAG, "full screen video " + codeId + ": show" + (again ? ", already shown" : ""));
        if (again)
            return;
        TTAdSdk.MAIN.post(() -> {
            listener.onAdShow();
            listener.onAdVideoBarClick();
            listener.onVideoComplete();
            Log.i(TTAdSdk.TAG, "full screen video " + codeId + ": clicked, watched to the end, closed");
            listener.onAdClose();
        });
    }
}
