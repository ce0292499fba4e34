// Stand-in for the Fyber Marketplace (Inneractive) SDK's rewarded listener (com.fyber:marketplace-sdk; the one version
// Maven Central serves lacks members the adapters call, see README).
package com.fyber.inneractive.sdk.external;

public interface InneractiveFullScreenAdRewardedListener {
    void onAdRewarded(InneractiveAdSpot spot);
}
