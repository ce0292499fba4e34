// Stand-in for the Mintegral SDK's rewarded video from a bid (com.mbridge.msdk.oversea, not on Maven Central; see
// README): see MBVideoHandler.
package com.mbridge.msdk.out;

public class MBBidRewardVideoHandler extends MBVideoHandler {
    public MBBidRewardVideoHandler(String placementId, String unitId) {
        super("rewarded video", placementId, unitId);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}
