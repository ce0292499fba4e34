// Stand-in for the Chartboost SDK's banner sizes (com.chartboost:chartboost-sdk, not on Maven Central; see README).
package com.chartboost.sdk;

public class Banner {
    public enum BannerSize { STANDARD, MEDIUM, LEADERBOARD }
}
