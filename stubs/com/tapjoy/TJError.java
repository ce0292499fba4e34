// Stand-in for the Tapjoy SDK's request error (com.tapjoy:tapjoy-android-sdk, not on Maven Central; see README): a code
// and a message.
package com.tapjoy;

public class TJError {
    public int code;
    public String message;
}
