// Stand-in for the Mintegral SDK's rewarded video listener (com.mbridge.msdk.oversea, not on Maven Central; see README).
package com.mbridge.msdk.out;

public interface RewardVideoListener extends MBVideoHandler.Listener {
}
