// Stand-in for the Yandex Mobile Ads SDK's reward (com.yandex.android:mobileads), which Maven Central does not serve:
// the amount and type of what a watched rewarded ad earns.
package com.yandex.mobile.ads.rewarded;

/**
 * Unlike the SDK's reward, this one offers no getAmount or getType.
 */
public class Reward {
    private final int amount;
    private final String type;

    Reward(int amount, String type) {
        this.amount = amount;
        this.type = type;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
