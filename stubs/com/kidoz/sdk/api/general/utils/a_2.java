// Stand-in for the Kidoz SDK's internal log switch, under the obfuscated name that the adapters write (not on Maven
// Central; see README).
package com.kidoz.sdk.api.general.utils;

public class a_2 {
    public static void a(boolean enabled) {
    }
}
