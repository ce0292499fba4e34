// Stand-in for the Tapjoy SDK's connect listener (com.tapjoy:tapjoy-android-sdk, not on Maven Central; see README).
package com.tapjoy;

public interface TJConnectListener {
    void onConnectSuccess();

    void onConnectFailure();
}
