// Stand-in for the Mintegral SDK's version (com.mbridge.msdk.oversea, not on Maven Central; see README).
package com.mbridge.msdk.out;

public class MBConfiguration {
    public static final String SDK_VERSION = "MAL_16.1.61";
}
