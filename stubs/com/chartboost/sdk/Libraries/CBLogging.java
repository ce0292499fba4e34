// Stand-in for the Chartboost SDK's log levels (com.chartboost:chartboost-sdk, not on Maven Central; see README).
package com.chartboost.sdk.Libraries;

public class CBLogging {
    public enum Level { NONE, ALL }
}
