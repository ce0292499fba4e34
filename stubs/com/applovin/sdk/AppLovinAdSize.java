// Stand-in for the AppLovin SDK's ad sizes (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README).
package com.applovin.sdk;

/**
 * These are only three of AppLovin's sizes.
 */
public class AppLovinAdSize {
    public static final AppLovinAdSize BANNER = new AppLovinAdSize("banner");
    public static final AppLovinAdSize LEADER = new AppLovinAdSize("leader");
    public static final AppLovinAdSize INTERSTITIAL = new AppLovinAdSize("interstitial");

    private final String label;

    private AppLovinAdSize(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
