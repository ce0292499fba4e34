// Stand-in for the Google Mobile Ads SDK's banner size (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README), in dp.
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** An adaptive banner of the given width, a seventh as high (at least 50 dp). */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // The context is ignored, so the height comes from the width alone; the SDK also uses the
        // device to size an adaptive banner.
        return new AdSize(width, Math.max(50, width / 7));
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
