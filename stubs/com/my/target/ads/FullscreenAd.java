// Stand-in for the myTarget SDK's full screen ads' shared part (com.my.target:mytarget-sdk, which Maven Central does not
// serve) (not an SDK type): a load fills a slot of the account (the ad then has an engine) or gets no ad; a loaded ad
// shows once. Events come on the main thread.
package com.my.target.ads;

import android.app.Activity;
import android.util.Log;

import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetManager;

public abstract class FullscreenAd {
    private final String what;
    private final int slotId;
    private final CustomParams customParams = new CustomParams();
    private Object engine;

    FullscreenAd(String what, int slotId) {
        this.what = what;
        this.slotId = slotId;
    }

    /** Tells the listener, if any, that the ad loaded, or the reason it got none (null when it loaded). */
    abstract void loaded(String noAdReason);

    /** Tells the listener, if any, that the ad was displayed and what the user did with it until it was dismissed. */
    abstract void shown();

    public CustomParams getCustomParams() {
        return customParams;
    }

    /** The loaded ad's player: null until a load fills, and again once the ad is shown. */
    public Object getEngine() {
        return engine;
    }

    public void load() {
        MyTargetManager.load(what, slotId, () -> {
            engine = new Object();
            loaded(null);
        }, this::loaded);
    }

    public void loadFromBid(String bidId) {
        load();
    }

    public void show(Activity activity) {
        Log.i(MyTargetManager.TAG, what + " " + slotId + ": show" + (engine != null ? "" : ", not loaded"));
        if (engine == null)
            return;
        engine = null;
        MyTargetManager.MAIN.post(this::shown);
    }

    void log(String message) {
        Log.i(MyTargetManager.TAG, what + " " + slotId + ": " + message);
    }

    public void destroy() {
        engine = null;
    }
}
