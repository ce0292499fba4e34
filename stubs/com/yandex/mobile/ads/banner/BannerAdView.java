// Stand-in for the Yandex Mobile Ads SDK's banner view (com.yandex.android:mobileads), which Maven Central does not
// serve. A load call loads the ad of a unit of the account
// (onAdLoaded, on the main thread) or fails with no fill; a click on the view opens the ad's page outside the app and
// comes back (onAdClicked, onLeftApplication, onReturnedToApplication).
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;
import com.yandex.mobile.ads.common.MobileAds;

public class BannerAdView extends FrameLayout {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize;
    private BannerAdEventListener listener;

    public BannerAdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            Log.i(MobileAds.TAG, "banner " + adUnitId + ": clicked");
            if (listener == null)
                return;
            listener.onAdClicked();
            listener.onLeftApplication();
            listener.onReturnedToApplication();
        });
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setBannerAdEventListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        Log.i(MobileAds.TAG, "banner " + adSize + " " + adUnitId + ": loadAd");
        AdRequestError error = MobileAds.loadError(adUnitId);
        main.post(() -> {
            Log.i(MobileAds.TAG, "banner " + adUnitId + (error == null ? ": loaded" : ": " + error));
            // Only onAdLoaded or onAdFailedToLoad comes; the real SDK also reports onImpression
            // once the banner is shown.
            if (listener != null && error == null)
                listener.onAdLoaded();
            else if (listener != null)
                listener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        listener = null;
    }
}
