// Stand-in for the Vungle SDK's build facts (com.vungle:publisher-sdk-android, which Maven Central does not serve).
package com.vungle.warren;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.12.0";

    private BuildConfig() {
    }
}
