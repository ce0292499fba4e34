// Stand-in for the myTarget SDK's banner view (com.my.target:mytarget-sdk, which Maven Central does not serve): loading
// it fills it for a slot of the account (onLoad, then onShow) or gets no ad (onNoAd); a click on it is told to the
// listener (onClick). Events come on the main thread.
package com.my.target.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetManager;

public class MyTargetView extends FrameLayout {
    private final CustomParams customParams = new CustomParams();
    private int slotId;
    private AdSize adSize = AdSize.ADSIZE_320x50;
    private MyTargetViewListener listener;

    public enum AdSize { ADSIZE_320x50, ADSIZE_728x90, ADSIZE_300x250 }

    public interface MyTargetViewListener {
        void onLoad(MyTargetView view);

        void onNoAd(String reason, MyTargetView view);

        void onShow(MyTargetView view);

        void onClick(MyTargetView view);
    }

    public MyTargetView(Context context) {
        super(context);
        setOnClickListener(view -> {
            Log.i(MyTargetManager.TAG, "banner " + slotId + ": clicked");
            if (listener != null)
                listener.onClick(this);
        });
    }

    public void setSlotId(int slotId) {
        this.slotId = slotId;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Empty here; the real SDK turns the banner's auto-refresh on or off.
     */
    public void setRefreshAd(boolean refresh) {
    }

    public MyTargetViewListener getListener() {
        return listener;
    }

    public void setListener(MyTargetViewListener listener) {
        this.listener = listener;
    }

    public CustomParams getCustomParams() {
        return customParams;
    }

    public void load() {
        MyTargetManager.load("banner " + adSize, slotId, () -> {
            if (listener == null)
                return;
            listener.onLoad(this);
            listener.onShow(this);
        }, reason -> {
            if (listener != null)
                listener.onNoAd(reason, this);
        });
    }

    public void loadFromBid(String bidId) {
        load();
    }

    public void destroy() {
        Log.i(MyTargetManager.TAG, "banner " + slotId + ": destroy");
        listener = null;
    }
}
