// Stand-in for the myTarget SDK's rewarded ad (com.my.target:mytarget-sdk, which Maven Central does not serve): a load
// fills a slot of the account (onLoad) or gets no ad (onNoAd); a loaded ad shows once, is clicked, watched to the end
// and rewarded, and dismissed. Events come on the main thread.
package com.my.target.ads;

import android.content.Context;

public class RewardedAd extends FullscreenAd {
    private RewardedAdListener listener;

    public interface RewardedAdListener {
        void onLoad(RewardedAd ad);

        void onNoAd(String reason, RewardedAd ad);

        void onDisplay(RewardedAd ad);

        void onClick(RewardedAd ad);

        void onReward(Reward reward, RewardedAd ad);

        void onDismiss(RewardedAd ad);
    }

    public RewardedAd(int slotId, Context context) {
        super("rewarded", slotId);
    }

    public RewardedAdListener getListener() {
        return listener;
    }

    public void setListener(RewardedAdListener listener) {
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
        // Fires every event at once; the real SDK fires them as the user watches, clicks and
        // closes the ad.
        listener.onDisplay(this);
        log("clicked, watched to the end, rewarded, dismissed");
        listener.onClick(this);
        listener.onReward(new Reward(), this);
        listener.onDismiss(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        listener = null;
    }
}
