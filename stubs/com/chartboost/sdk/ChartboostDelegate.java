// Stand-in for the Chartboost SDK's delegate (com.chartboost:chartboost-sdk, not on Maven Central; see README): the
// callbacks of the interstitials and rewarded videos of each location, and of the start.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

public abstract class ChartboostDelegate {
    public void didInitialize() {}
    public void willDisplayInterstitial(String location) {}
    public void didDisplayInterstitial(String location) {}
    public void didClickInterstitial(String location) {}
    public void didCacheInterstitial(String location) {}
    public void didFailToLoadInterstitial(String location, CBImpressionError error) {}
    public void didDismissInterstitial(String location) {}
    public void didDisplayRewardedVideo(String location) {}
    public void didClickRewardedVideo(String location) {}
    public void didCacheRewardedVideo(String location) {}
    public void didFailToLoadRewardedVideo(String location, CBImpressionError error) {}
    public void didCompleteRewardedVideo(String location, int reward) {}
    public void didDismissRewardedVideo(String location) {}
}
