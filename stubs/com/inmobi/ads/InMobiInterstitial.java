// Stand-in for the InMobi SDK's interstitial ad (com.inmobi.monetization:inmobi-ads; the version Maven Central serves
// lacks members the adapters call, see README): a load (or a preload, then a load) fills a placement of the account
// or fails with no fill; a loaded ad shows once, is clicked, unlocks its reward when the placement is rewarded, and
// is dismissed. Events come on the main thread.
package com.inmobi.ads;

import android.content.Context;
import android.util.Log;

import com.inmobi.ads.listeners.InterstitialAdEventListener;
import com.inmobi.sdk.InMobiSdk;

import java.util.Collections;
import java.util.Map;

public class InMobiInterstitial {
    private final long placementId;
    private final InterstitialAdEventListener listener;
    private AdMetaInfo fetched;
    private AdMetaInfo loaded;

    public InMobiInterstitial(Context context, long placementId, InterstitialAdEventListener listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    /**
     * Extras are dropped; the real SDK sends them with the request.
     */
    public void setExtras(Map<String, String> extras) {
    }

    private void answer(AdMetaInfo info, InMobiAdRequestStatus status) {
        loaded = info;
        if (info != null)
            listener.onAdLoadSucceeded(this, info);
        else
            listener.onAdLoadFailed(this, status);
    }

    public void load() {
        InMobiAds.request("interstitial load", placementId, this::answer);
    }

    public PreloadManager getPreloadManager() {
        return new PreloadManager() {
            @Override
            public void preload() {
                InMobiAds.request("interstitial fetch", placementId, (info, status) -> {
                    fetched = info;
                    if (info != null)
                        listener.onAdFetchSuccessful(InMobiInterstitial.this, info);
                    else
                        listener.onAdFetchFailed(InMobiInterstitial.this, status);
                });
            }

            @Override
            public void load() {
                AdMetaInfo info = fetched;
                fetched = null;
                InMobiSdk.MAIN.post(() -> answer(info, new InMobiAdRequestStatus(InMobiAdRequestStatus.StatusCode.REQUEST_INVALID)));
            }
        };
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void show() {
        AdMetaInfo info = loaded;
        loaded = null;
        Log.i(InMobiSdk.TAG, "interstitial " + placementId + ": show" + (info != null ? "" : ", not loaded"));
        InMobiSdk.MAIN.post(() -> {
            if (info == null) {
                listener.onAdDisplayFailed(this);
                return;
            }
            Map<Object, Object> none = Collections.emptyMap();
            listener.onAdDisplayed(this, info);
            boolean rewarded = InMobiSdk.REWARDED.contains(placementId);
            Log.i(InMobiSdk.TAG, "interstitial " + placementId + ": clicked" + (rewarded ? ", reward unlocked" : "") + ", dismissed");
            listener.onAdClicked(this, none);
            if (rewarded)
                listener.onRewardsUnlocked(this, none);
            listener.onAdDismissed(this);
        });
    }
}
