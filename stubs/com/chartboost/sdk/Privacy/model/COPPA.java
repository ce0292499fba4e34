// Stand-in for the Chartboost SDK's COPPA flag (com.chartboost:chartboost-sdk, not on Maven Central; see README).
package com.chartboost.sdk.Privacy.model;

public class COPPA {
    private final boolean childDirected;

    public COPPA(boolean childDirected) {
        this.childDirected = childDirected;
    }

    @Override
    public String toString() {
        return "COPPA " + childDirected;
    }
}
