// Stand-in for the AdColony SDK's banner view (com.adcolony:sdk, not on Maven Central; see README): a click on it is
// reported.
package com.adcolony.sdk;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdColonyAdView extends FrameLayout {
    private final String zoneId;

    AdColonyAdView(Context context, String zoneId, AdColonyAdViewListener listener) {
        super(context);
        this.zoneId = zoneId;
        setOnClickListener(view -> {
            Log.i(AdColony.TAG, "banner " + zoneId + ": clicked");
            listener.onClicked(this);
        });
    }

    public String getZoneId() {
        return zoneId;
    }

    public boolean destroy() {
        Log.i(AdColony.TAG, "banner " + zoneId + ": destroy");
        return true;
    }
}
