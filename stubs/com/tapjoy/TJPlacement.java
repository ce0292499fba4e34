// Stand-in for the Tapjoy SDK's placement (com.tapjoy:tapjoy-android-sdk, not on Maven Central; see README): a request
// succeeds, with content when the placement is the account's (Tapjoy.PLACEMENTS), which is then ready; shown once, the
// content is shown, clicked, its video is watched to the end and it is dismissed. Events come on the main thread.
package com.tapjoy;

import android.util.Log;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private TJPlacementVideoListener videoListener;
    private boolean available;
    private boolean ready;

    TJPlacement(String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void setVideoListener(TJPlacementVideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void requestContent() {
        Log.i(Tapjoy.TAG, "placement " + name + ": request");
        Tapjoy.MAIN.post(() -> {
            available = Tapjoy.PLACEMENTS.contains(name);
            Log.i(Tapjoy.TAG, "placement " + name + ": " + (available ? "content ready" : "no content"));
            listener.onRequestSuccess(this);
            if (available) {
                ready = true;
                listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable() {
        return available;
    }

    public boolean isContentReady() {
        return ready;
    }

    public void showContent() {
        boolean show = ready;
        ready = false;
        available = false;
        Log.i(Tapjoy.TAG, "placement " + name + ": show" + (show ? "" : ", no content"));
        if (!show)
            return;
        // Fires every event at once; the real SDK fires them as the user views, clicks and closes
        // the content.
        Tapjoy.MAIN.post(() -> {
            listener.onContentShow(this);
            if (videoListener != null)
                videoListener.onVideoStart(this);
            listener.onClick(this);
            if (videoListener != null)
                videoListener.onVideoComplete(this);
            Log.i(Tapjoy.TAG, "placement " + name + ": clicked, watched to the end, dismissed");
            listener.onContentDismiss(this);
        });
    }
}
