// Stand-in for the Mintegral SDK's initialization listener (com.mbridge.msdk.oversea, not on Maven Central; see
// README).
package com.mbridge.msdk.out;

public interface SDKInitStatusListener {
    void onInitSuccess();

    void onInitFail(String message);
}
