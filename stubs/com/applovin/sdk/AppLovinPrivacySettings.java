// Stand-in for the AppLovin SDK's privacy settings (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): they are logged.
package com.applovin.sdk;

import android.content.Context;
import android.util.Log;

/**
 * These are only logged; AppLovin's also stores them.
 */
public class AppLovinPrivacySettings {
    public static void setHasUserConsent(boolean consent, Context context) {
        Log.i(AppLovinSdk.TAG, "user consent " + consent);
    }

    public static void setDoNotSell(boolean doNotSell, Context context) {
        Log.i(AppLovinSdk.TAG, "do not sell " + doNotSell);
    }

    public static void setIsAgeRestrictedUser(boolean restricted, Context context) {
        Log.i(AppLovinSdk.TAG, "age restricted " + restricted);
    }
}
