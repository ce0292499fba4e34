// Stand-in for the Mintegral SDK's video handlers' shared part (com.mbridge.msdk.oversea, not on Maven Central; see
// README) (not an SDK type): a handler loads from a bid's token of its unit, or fails; shown once, the video is shown,
// clicked, played to the end and closed with a complete view; a second show fails. Events come on the main thread.
package com.mbridge.msdk.out;

import android.util.Log;

public abstract class MBVideoHandler {
    /** The events that both video listeners hear. */
    public interface Listener {
        void onLoadSuccess(MBridgeIds ids);

        void onVideoLoadSuccess(MBridgeIds ids);

        void onVideoLoadFail(MBridgeIds ids, String message);

        void onAdShow(MBridgeIds ids);

        void onAdClose(MBridgeIds ids, RewardInfo rewardInfo);

        void onShowFail(MBridgeIds ids, String message);

        void onVideoAdClicked(MBridgeIds ids);

        void onVideoComplete(MBridgeIds ids);

        void onEndcardShow(MBridgeIds ids);
    }

    private final String what;
    private final MBridgeIds ids;
    private final String unitId;
    protected Listener listener;
    private boolean ready;

    protected MBVideoHandler(String what, String placementId, String unitId) {
        this.what = what;
        this.unitId = unitId;
        ids = new MBridgeIds(placementId, unitId);
    }

    /**
     * This stub ignores the mute setting, while the Mintegral SDK plays the video muted or not by
     * it.
     */
    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String token) {
        MBridgeSDK.MAIN.post(() -> {
            ready = MBridgeSDK.load(what, unitId, token);
            if (!ready) {
                listener.onVideoLoadFail(ids, "load no ad");
                return;
            }
            listener.onLoadSuccess(ids);
            listener.onVideoLoadSuccess(ids);
        });
    }

    public boolean isBidReady() {
        return ready;
    }

    public void showFromBid() {
        boolean show = ready;
        ready = false;
        Log.i(MBridgeSDK.TAG, what + " " + unitId + ": show" + (show ? "" : ", none loaded"));
        MBridgeSDK.MAIN.post(() -> {
            if (!show) {
                listener.onShowFail(ids, "no ad to show");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoAdClicked(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            Log.i(MBridgeSDK.TAG, what + " " + unitId + ": clicked, played to the end, closed");
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
