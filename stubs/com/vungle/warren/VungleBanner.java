// Stand-in for the Vungle SDK's banner view (com.vungle:publisher-sdk-android, which Maven Central does not serve):
// rendered, it is viewed; a click on it leaves the app (onAdClick, onAdLeftApplication). Events come on the main
// thread.
package com.vungle.warren;

import android.util.Log;
import android.widget.RelativeLayout;

public class VungleBanner extends RelativeLayout {
    private final String placementId;
    private PlayAdCallback callback;

    VungleBanner(String placementId, PlayAdCallback callback) {
        super(Vungle.context);
        this.placementId = placementId;
        this.callback = callback;
        setOnClickListener(view -> {
            Log.i(Vungle.TAG, "banner " + placementId + ": clicked");
            if (this.callback == null)
                return;
            this.callback.onAdClick(placementId);
            this.callback.onAdLeftApplication(placementId);
        });
    }

    public void disableLifeCycleManagement(boolean disable) {
    }

    /**
     * Does nothing here; the real banner pauses or resumes its ad with this.
     */
    public void setAdVisibility(boolean visible) {
    }

    public void renderAd() {
        Log.i(Vungle.TAG, "banner " + placementId + ": render");
        Vungle.MAIN.post(() -> {
            if (callback == null)
                return;
            callback.onAdStart(placementId);
            callback.onAdViewed(placementId);
        });
    }

    public void destroyAd() {
        Log.i(Vungle.TAG, "banner " + placementId + ": destroy");
        callback = null;
    }
}
