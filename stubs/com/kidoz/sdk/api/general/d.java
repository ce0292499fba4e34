// Stand-in for the Kidoz SDK's initialization event on EventBus, under the obfuscated name that the adapters write (not
// on Maven Central; see README): c() is 1 when initialized, 2 without a server answer, 3 when the publisher's
// credentials are refused.
package com.kidoz.sdk.api.general;

public class d {
    private final int code;

    public d(int code) {
        this.code = code;
    }

    public int c() {
        return code;
    }
}
