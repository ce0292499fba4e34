// Stand-in for the Mintegral SDK's interstitial video from a bid (com.mbridge.msdk.oversea, not on Maven Central; see
// README): see MBVideoHandler.
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.MBVideoHandler;

public class MBBidInterstitialVideoHandler extends MBVideoHandler {
    public MBBidInterstitialVideoHandler(String placementId, String unitId) {
        super("interstitial video", placementId, unitId);
    }

    public void setInterstitialVideoListener(InterstitialVideoListener listener) {
        this.listener = listener;
    }
}
