// Stand-in for the Google Mobile Ads SDK's banner view (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README). Loading it fills it for a unit of the account (onAdLoaded) or
// fails with no fill; a click on it opens and closes the ad's page (onAdClicked, onAdOpened, onAdClosed). Events come
// on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener = new AdListener() {
    };
    private ResponseInfo responseInfo;

    public AdView(Context context) {
        super(context);
        setOnClickListener(view -> {
            Log.i(MobileAds.TAG, "banner " + adUnitId + ": clicked");
            adListener.onAdClicked();
            adListener.onAdOpened();
            adListener.onAdClosed();
        });
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void loadAd(AdRequest request) {
        // Nothing checks here that size and unit ID were set; the SDK throws IllegalStateException
        // when either is missing.
        MobileAds.load("banner " + adSize, adUnitId, () -> {
            responseInfo = new ResponseInfo(adUnitId + "#" + System.nanoTime());
            adListener.onAdLoaded();
        }, adListener::onAdFailedToLoad);
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        Log.i(MobileAds.TAG, "banner " + adUnitId + ": destroy");
    }
}
