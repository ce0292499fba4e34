// Stand-in for the AdColony SDK's reward listener (com.adcolony:sdk, not on Maven Central; see README).
package com.adcolony.sdk;

public interface AdColonyRewardListener {
    void onReward(AdColonyReward reward);
}
