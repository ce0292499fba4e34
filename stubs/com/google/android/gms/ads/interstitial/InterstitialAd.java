// Stand-in for the Google Mobile Ads SDK's interstitial ad (com.google.android.gms:play-services-ads; none of the versions
// Maven Central serves has every member the adapters call, see README): load fills a unit of the account or
// fails with no fill; a loaded ad shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd(String adUnitId) {
        super("interstitial", adUnitId);
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        load("interstitial", adUnitId, () -> callback.onAdLoaded(new InterstitialAd(adUnitId)), callback::onAdFailedToLoad);
    }

    public void show(Activity activity) {
        present(null);
    }
}
