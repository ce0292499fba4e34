// Stand-in for the myTarget SDK's interstitial ad (com.my.target:mytarget-sdk, which Maven Central does not serve): a
// load fills a slot of the account (onLoad) or gets no ad (onNoAd); a loaded ad shows once, is clicked, played to the
// end and dismissed. Events come on the main thread.
package com.my.target.ads;

import android.content.Context;

public class InterstitialAd extends FullscreenAd {
    private InterstitialAdListener listener;

    public interface InterstitialAdListener {
        void onLoad(InterstitialAd ad);

        void onNoAd(String reason, InterstitialAd ad);

        void onDisplay(InterstitialAd ad);

        void onClick(InterstitialAd ad);

        void onVideoCompleted(InterstitialAd ad);

        void onDismiss(InterstitialAd ad);
    }

    public InterstitialAd(int slotId, Context context) {
        super("interstitial", slotId);
    }

    public InterstitialAdListener getListener() {
        return listener;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    @Override
    void loaded(String noAdReason) {
        if (listener != null && noAdReason == null)
            listener.onLoad(this);
        else if (listener != null)
            listener.onNoAd(noAdReason, this);
    }

    @Override
    void shown() {
        if (listener == null)
            return;
        listener.onDisplay(this);
        log("clicked, played to the end, dismissed");
        listener.onClick(this);
        listener.onVideoCompleted(this);
        listener.onDismiss(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        listener = null;
    }
}
