// Stand-in for the AppLovin MAX SDK's banner view (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): a load fills a MAX unit of the account or fails with no
// fill (204); a click on it reports the click. Events come on the main thread.
package com.applovin.mediation.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends FrameLayout {
    private final String adUnitId;
    private final MaxAdFormat format;
    private MaxAdViewAdListener listener;
    private MaxAd ad;

    public MaxAdView(String adUnitId, MaxAdFormat format, AppLovinSdk sdk, Context context) {
        super(context);
        this.adUnitId = adUnitId;
        this.format = format;
        setOnClickListener(view -> {
            Log.i(AppLovinSdk.TAG, "MAX " + format + " " + adUnitId + ": clicked");
            if (ad != null)
                listener.onAdClicked(ad);
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    /**
     * This is ignored, unlike MAX's view, which sends it with loads.
     */
    public void setExtraParameter(String key, String value) {
    }

    public void stopAutoRefresh() {
    }

    public void loadAd() {
        AppLovinSdk.load("MAX " + format, adUnitId, () -> {
            ad = new MaxAd(adUnitId);
            listener.onAdLoaded(ad);
        }, code -> listener.onAdLoadFailed(adUnitId, new MaxError(code, "No Fill")));
    }

    public void destroy() {
        ad = null;
    }
}
