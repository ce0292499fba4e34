// Stand-in for the Unity Ads SDK's banner view (com.unity3d.ads:unity-ads, which Maven Central does not serve). Loading
// it fills it for a placement of the account (onBannerLoaded) or fails with no fill; a click on it leaves the app
// (onBannerClick, onBannerLeftApplication). Events come on the main thread.
package com.unity3d.services.banners;

import android.app.Activity;
import android.util.Log;
import android.widget.FrameLayout;

import com.unity3d.ads.UnityAds;

public class BannerView extends FrameLayout {
    private final String placementId;
    private final UnityBannerSize size;
    private IListener listener;

    public interface IListener {
        void onBannerLoaded(BannerView view);

        void onBannerClick(BannerView view);

        void onBannerFailedToLoad(BannerView view, BannerErrorInfo info);

        void onBannerLeftApplication(BannerView view);
    }

    public BannerView(Activity activity, String placementId, UnityBannerSize size) {
        super(activity);
        this.placementId = placementId;
        this.size = size;
        setOnClickListener(view -> {
            Log.i(UnityAds.TAG, "banner " + placementId + ": clicked");
            if (listener == null)
                return;
            listener.onBannerClick(this);
            listener.onBannerLeftApplication(this);
        });
    }

    public IListener getListener() {
        return listener;
    }

    public void setListener(IListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i(UnityAds.TAG, "banner " + size + " " + placementId + ": load");
        UnityAds.UnityAdsLoadError error = UnityAds.loadError(placementId);
        UnityAds.MAIN.post(() -> {
            Log.i(UnityAds.TAG, "banner " + placementId + (error == null ? ": loaded" : ": " + error));
            if (listener == null)
                return;
            if (error == null)
                listener.onBannerLoaded(this);
            else
                listener.onBannerFailedToLoad(this, new BannerErrorInfo("Load failed: " + error, BannerErrorCode.NO_FILL));
        });
    }

    /**
     * Only drops the listener; the real SDK also releases the banner's ad.
     */
    public void destroy() {
        Log.i(UnityAds.TAG, "banner " + placementId + ": destroy");
        listener = null;
    }
}
