// Stand-in for the Tapjoy SDK's placement video listener (com.tapjoy:tapjoy-android-sdk, not on Maven Central; see
// README).
package com.tapjoy;

public interface TJPlacementVideoListener {
    void onVideoStart(TJPlacement placement);

    void onVideoError(TJPlacement placement, String message);

    void onVideoComplete(TJPlacement placement);
}
