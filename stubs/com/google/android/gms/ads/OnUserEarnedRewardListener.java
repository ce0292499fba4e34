// Stand-in for the Google Mobile Ads SDK's reward listener (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README).
package com.google.android.gms.ads;

import com.google.android.gms.ads.rewarded.RewardItem;

public interface OnUserEarnedRewardListener {
    void onUserEarnedReward(RewardItem reward);
}
