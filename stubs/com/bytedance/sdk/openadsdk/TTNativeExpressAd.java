// Stand-in for the Pangle SDK's express (banner) ad (com.pangle.global:ads-sdk, not on Maven Central; see README):
// rendering it makes its view, of the slot's size, and a click on the view is reported. Events come on the main thread.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;
import android.view.View;

public class TTNativeExpressAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);

        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private AdInteractionListener listener;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void render() {
        TTAdSdk.MAIN.post(() -> {
            View view = new View(context);
            view.setOnClickListener(v -> {
                Log.i(TTAdSdk.TAG, "banner " + slot.codeId + ": clicked");
                listener.onAdClicked(v, 2);
            });
            listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight);
        });
    }
}
