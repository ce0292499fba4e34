// Stand-in for the Chartboost SDK's banner view (com.chartboost:chartboost-sdk, not on Maven Central; see README): a
// cache of a location of the account (Chartboost.LOCATIONS) in a started session fills it, any other gets NO_AD_FOUND;
// a cached banner shows once; a click on a shown banner is reported. Events come on the main thread.
package com.chartboost.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.chartboost.sdk.Events.ChartboostCacheError;
import com.chartboost.sdk.Events.ChartboostCacheEvent;
import com.chartboost.sdk.Events.ChartboostClickError;
import com.chartboost.sdk.Events.ChartboostClickEvent;
import com.chartboost.sdk.Events.ChartboostShowError;
import com.chartboost.sdk.Events.ChartboostShowEvent;
import com.chartboost.sdk.Model.CBError.CBImpressionError;

public class ChartboostBanner extends FrameLayout {
    private final String location;
    private final Banner.BannerSize size;
    private ChartboostBannerListener listener;
    private boolean cached;
    private boolean shown;

    public ChartboostBanner(Context context, String location, Banner.BannerSize size, ChartboostBannerListener listener) {
        super(context);
        this.location = location;
        this.size = size;
        this.listener = listener;
        setOnClickListener(view -> {
            Log.i(Chartboost.TAG, "banner " + location + ": clicked");
            if (this.listener != null)
                this.listener.onAdClicked(new ChartboostClickEvent(),
                        shown ? null : new ChartboostClickError(ChartboostClickError.Code.NO_DISPLAYED_AD));
        });
    }

    /**
     * The flag is ignored here, so a banner changes only through cache and show, whereas the SDK
     * refreshes a shown banner's content on its own when this is true.
     */
    public void setAutomaticallyRefreshesContent(boolean refresh) {
    }

    public void setListener(ChartboostBannerListener listener) {
        this.listener = listener;
    }

    public boolean isCached() {
        return cached;
    }

    public void cache() {
        Log.i(Chartboost.TAG, "banner " + size + " " + location + ": cache");
        Chartboost.MAIN.post(() -> {
            CBImpressionError error = Chartboost.cacheError(location);
            Log.i(Chartboost.TAG, "banner " + location + ": " + (error == null ? "cached" : error));
            cached = error == null;
            if (listener != null)
                listener.onAdCached(new ChartboostCacheEvent(location + "#" + System.nanoTime()), error == null ? null
                        : new ChartboostCacheError(ChartboostCacheError.Code.valueOf(error.name())));
        });
    }

    public void show() {
        boolean show = cached;
        cached = false;
        shown |= show;
        Log.i(Chartboost.TAG, "banner " + location + ": show" + (show ? "" : ", none cached"));
        Chartboost.MAIN.post(() -> {
            if (listener != null)
                listener.onAdShown(new ChartboostShowEvent(), show ? null
                        : new ChartboostShowError(ChartboostShowError.Code.NO_CACHED_AD));
        });
    }
}
