// Stand-in for the Kidoz SDK's banner view, under the obfuscated name that the adapters write (not on Maven Central;
// see README): p() hides it until q() shows it, l() loads it (filled for a publisher of the account, else no fill; see
// KidozSDK), j() tells whether it is loaded, h() destroys it. Events come on the main thread.
package com.kidoz.sdk.api.ui_views.new_kidoz_banner;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.kidoz.sdk.api.KidozSDK;

public class c extends FrameLayout {
    private com.kidoz.sdk.api.ui_views.kidoz_banner.a_2 listener;
    private boolean loaded;

    public c(Context context) {
        super(context);
    }

    public void setActivity(Activity activity) {
    }

    /**
     * This stub ignores the position, by which the Kidoz SDK places the banner.
     */
    public void setBannerPosition(a_2 position) {
    }

    public void setKidozBannerListener(com.kidoz.sdk.api.ui_views.kidoz_banner.a_2 listener) {
        this.listener = listener;
    }

    public void p() {
        setVisibility(GONE);
    }

    public boolean j() {
        return loaded;
    }

    public void l() {
        KidozSDK.load("banner", () -> {
            loaded = true;
            if (listener != null) listener.b();
        }, () -> {
            if (listener != null) listener.a();
        }, () -> {
            if (listener != null) listener.a("SDK not initialized");
        });
    }

    public void q() {
        Log.i(KidozSDK.TAG, "banner: show");
        setVisibility(VISIBLE);
    }

    public void h() {
        Log.i(KidozSDK.TAG, "banner: destroy");
        loaded = false;
        listener = null;
    }
}
