// Stand-in for the Mintegral SDK's interstitial video from a bid (com.mbridge.msdk.oversea, not on Maven Central; see
// README): it loads from a bid's token of its unit, or fails; shown once, it is shown, clicked, played to the end and
// closed; a second show fails. Events come on the main thread.
package com.mbridge.msdk.interstitialvideo.out;

import android.util.Log;

import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.MBridgeSDK;
import com.mbridge.msdk.out.RewardInfo;

public class MBBidInterstitialVideoHandler {
    private final MBridgeIds ids;
    private final String unitId;
    private InterstitialVideoListener listener;
    private boolean ready;

    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        this.unitId = unitId;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }

    public void playVideoMute(int mute) {
    }

    public void loadFromBid(String token) {
        MBridgeSDK.MAIN.post(() -> {
            ready = MBridgeSDK.load("interstitial video", unitId, token);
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
        Log.i(MBridgeSDK.TAG, "interstitial video " + unitId + ": show" + (show ? "" : ", none loaded"));
        MBridgeSDK.MAIN.post(() -> {
            if (!show) {
                listener.onShowFail(ids, "no ad to show");
                return;
            }
            listener.onAdShow(ids);
            listener.onVideoAdClicked(ids);
            listener.onVideoComplete(ids);
            listener.onEndcardShow(ids);
            Log.i(MBridgeSDK.TAG, "interstitial video " + unitId + ": clicked, played to the end, closed");
            listener.onAdClose(ids, new RewardInfo(true));
        });
    }
}
