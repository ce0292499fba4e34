// Stand-in for the AdColony SDK's interstitial (com.adcolony:sdk, not on Maven Central; see README): shown once, it
// opens, is clicked, rewards (the reward listener, for a rewarded zone) and closes; a second show returns false. Events
// come on the main thread.
package com.adcolony.sdk;

import android.util.Log;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        boolean again = shown;
        shown = true;
        Log.i(AdColony.TAG, "interstitial " + zoneId + ": show" + (again ? ", already shown" : ""));
        if (again)
            return false;
        AdColony.MAIN.post(() -> {
            listener.onOpened(this);
            // Each show here also reports a click, unlike AdColony, where only a user's tap does.
            listener.onClicked(this);
            AdColonyRewardListener rewardListener = AdColony.getRewardListener();
            boolean rewarded = AdColony.REWARDED.contains(zoneId) && rewardListener != null;
            if (rewarded)
                rewardListener.onReward(new AdColonyReward());
            Log.i(AdColony.TAG, "interstitial " + zoneId + ": clicked, " + (rewarded ? "rewarded, " : "") + "closed");
            listener.onClosed(this);
        });
        return true;
    }

    public boolean destroy() {
        return true;
    }
}
