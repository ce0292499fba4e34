// Stand-in for the Vungle SDK's ad settings (com.vungle:publisher-sdk-android, which Maven Central does not serve).
package com.vungle.warren;

public class AdConfig {
    private boolean muted;

    public enum AdSize { BANNER, BANNER_LEADERBOARD, VUNGLE_MREC, BANNER_SHORT }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }
}
