// Stand-in for the Google Mobile Ads SDK's reward (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): the amount and type a watched ad earns.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final int amount;
    private final String type;

    public RewardItem(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
