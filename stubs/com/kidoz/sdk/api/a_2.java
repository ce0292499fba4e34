// Stand-in for the Kidoz SDK's ad types, under the obfuscated name that the adapters write (not on Maven Central; see
// README).
package com.kidoz.sdk.api;

public class a_2 {
    public enum a_3 { INTERSTITIAL, REWARDED_VIDEO }
}
