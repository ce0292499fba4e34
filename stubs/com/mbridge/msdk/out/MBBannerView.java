// Stand-in for the Mintegral SDK's banner view (com.mbridge.msdk.oversea, not on Maven Central; see README): it loads
// from a bid's token of its unit (shown, the impression logged), or fails; a click on it is reported. Events come on
// the main thread.
package com.mbridge.msdk.out;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class MBBannerView extends FrameLayout {
    private MBridgeIds ids;
    private String unitId;
    private BannerAdListener listener;

    public MBBannerView(Context context) {
        super(context);
        setOnClickListener(view -> {
            Log.i(MBridgeSDK.TAG, "banner " + unitId + ": clicked");
            if (listener != null)
                listener.onClick(ids);
        });
    }

    /**
     * This stub ignores the size, by which the Mintegral SDK lays out the banner.
     */
    public void init(BannerSize size, String placementId, String unitId) {
        this.unitId = unitId;
        ids = new MBridgeIds(placementId, unitId);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadFromBid(String token) {
        MBridgeSDK.MAIN.post(() -> {
            if (!MBridgeSDK.load("banner", unitId, token)) {
                listener.onLoadFailed(ids, "load no ad");
                return;
            }
            setVisibility(VISIBLE);
            listener.onLoadSuccessed(ids);
            listener.onLogImpression(ids);
        });
    }

    public void release() {
        listener = null;
    }
}
