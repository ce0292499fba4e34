// Stand-in for the Tapjoy SDK's action request (a purchase or reward the content asks for)
// (com.tapjoy:tapjoy-android-sdk, not on Maven Central; see README).
package com.tapjoy;

public interface TJActionRequest {
}
