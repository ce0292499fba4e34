// Stand-in for the Kidoz SDK's initialization listener, under the obfuscated name that the adapters write (not on Maven
// Central; see README).
package com.kidoz.sdk.api.interfaces;

public interface a_2 {
    void onInitSuccess();

    void onInitError(String error);
}
