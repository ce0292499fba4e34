// Stand-in for the Mintegral SDK's factory (com.mbridge.msdk.oversea, not on Maven Central; see README).
package com.mbridge.msdk.out;

public class MBridgeSDKFactory {
    private static final MBridgeSDK SDK = new MBridgeSDK();

    public static MBridgeSDK getMBridgeSDK() {
        return SDK;
    }
}
