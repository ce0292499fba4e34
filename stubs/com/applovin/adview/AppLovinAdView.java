// Stand-in for the AppLovin SDK's banner view (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): it shows the ads rendered in it; a click on it
// reports the click.
package com.applovin.adview;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

public class AppLovinAdView extends FrameLayout {
    private AppLovinAdClickListener clickListener;
    private AppLovinAd ad;

    public AppLovinAdView(AppLovinSdk sdk, AppLovinAdSize size, Context context) {
        super(context);
        setOnClickListener(view -> {
            Log.i(AppLovinSdk.TAG, "banner ad " + (ad == null ? "" : ad.getAdIdNumber()) + ": clicked");
            if (clickListener != null && ad != null)
                clickListener.adClicked(ad);
        });
    }

    public void setAdClickListener(AppLovinAdClickListener listener) {
        clickListener = listener;
    }

    /**
     * This only records the ad for clicks; nothing is drawn, unlike AppLovin's view.
     */
    public void renderAd(AppLovinAd ad) {
        Log.i(AppLovinSdk.TAG, "banner ad " + ad.getAdIdNumber() + ": rendered");
        this.ad = ad;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        ad = null;
    }
}
