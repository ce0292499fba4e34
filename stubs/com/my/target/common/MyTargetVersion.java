// Stand-in for the myTarget SDK's version (com.my.target:mytarget-sdk, which Maven Central does not serve).
package com.my.target.common;

public final class MyTargetVersion {
    public static final String VERSION = "5.15.0";

    private MyTargetVersion() {
    }
}
