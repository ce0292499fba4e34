// Stand-in for the Mintegral SDK's interstitial video listener (com.mbridge.msdk.oversea, not on Maven Central; see
// README).
package com.mbridge.msdk.interstitialvideo.out;

import com.mbridge.msdk.out.MBVideoHandler;
import com.mbridge.msdk.out.MBridgeIds;
import com.mbridge.msdk.out.RewardInfo;

public interface InterstitialVideoListener extends MBVideoHandler.Listener {
    void onAdCloseWithIVReward(MBridgeIds ids, RewardInfo rewardInfo);
}
