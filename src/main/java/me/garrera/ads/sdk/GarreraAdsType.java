/*
 * Ad kinds, each paired with a fixed integer code that getValue returns.
 */
package me.garrera.ads.sdk;

public enum GarreraAdsType {
    BANNER(1),
    VIDEO(2),
    REWARDED_VIDEO(3);

    private final int value;

    GarreraAdsType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
