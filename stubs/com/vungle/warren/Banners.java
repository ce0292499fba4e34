// Stand-in for the Vungle SDK's banners (com.vungle:publisher-sdk-android, which Maven Central does not serve): a load
// of a placement of the account fills it, any other fails with no fill; the banner of a loaded placement is handed
// out once.
package com.vungle.warren;

import com.vungle.warren.error.VungleException;

public final class Banners {
    private Banners() {
    }

    public static void loadBanner(String placementId, String markup, BannerAdConfig config, LoadAdCallback callback) {
        Vungle.load("banner " + config.adSize, placementId, callback);
    }

    public static VungleBanner getBanner(String placementId, String markup, BannerAdConfig config, PlayAdCallback callback) {
        if (Vungle.loaded.remove(placementId))
            return new VungleBanner(placementId, callback);
        Vungle.MAIN.post(() -> callback.onError(placementId, new VungleException(VungleException.NO_SERVE)));
        return null;
    }
}
