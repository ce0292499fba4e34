// Stand-in for the Pangle SDK's ad manager (com.pangle.global:ads-sdk, not on Maven Central; see README).
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }

    public String getSDKVersion() {
        return "4.3.0.2";
    }
}
