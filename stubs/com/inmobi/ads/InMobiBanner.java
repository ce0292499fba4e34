// Stand-in for the InMobi SDK's banner view (com.inmobi.monetization:inmobi-ads; the version Maven Central serves lacks
// members the adapters call, see README): a load (or a preload, then a load) fills it for a placement of the account
// or fails with no fill; a click on it is told to the listener. Events come on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.util.Log;
import android.widget.RelativeLayout;

import com.inmobi.ads.listeners.BannerAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Collections;
import java.util.Map;

public class InMobiBanner extends RelativeLayout {
    private final long placementId;
    private BannerAdEventListener listener = new BannerAdEventListener() {
    };
    private AdMetaInfo fetched;

    public enum AnimationType { ANIMATION_OFF }

    public InMobiBanner(Context context, long placementId) {
        super(context);
        this.placementId = placementId;
        setOnClickListener(view -> {
            Log.i(InMobiSdk.TAG, "banner " + placementId + ": clicked");
            listener.onAdClicked(this, Collections.emptyMap());
        });
    }

    /**
     * Ignored: this banner never refreshes, while the real one reloads on its own.
     */
    public void setEnableAutoRefresh(boolean enable) {
    }

    public void setAnimationType(AnimationType type) {
    }

    public void setListener(BannerAdEventListener listener) {
        this.listener = listener;
    }

    /**
     * Extras are dropped; the real SDK sends them with the request.
     */
    public void setExtras(Map<String, String> extras) {
    }

    public void load(Context context) {
        InMobiAds.request("banner load", placementId, (info, status) -> {
            if (info != null)
                listener.onAdLoadSucceeded(this, info);
            else
                listener.onAdLoadFailed(this, status);
        });
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                InMobiAds.request("banner fetch", placementId, (info, status) -> {
                    fetched = info;
                    if (info != null)
                        listener.onAdFetchSuccessful(InMobiBanner.this, info);
                    else
                        listener.onAdFetchFailed(InMobiBanner.this, status);
                });
            }

            @Override
            public void load() {
                AdMetaInfo info = fetched;
                fetched = null;
                InMobiSdk.MAIN.post(() -> {
                    if (info != null)
                        listener.onAdLoadSucceeded(InMobiBanner.this, info);
                    else
                        listener.onAdLoadFailed(InMobiBanner.this, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID));
                });
            }
        };
    }

    public void destroy() {
        Log.i(InMobiSdk.TAG, "banner " + placementId + ": destroy");
        listener = new BannerAdEventListener() {
        };
    }
}
