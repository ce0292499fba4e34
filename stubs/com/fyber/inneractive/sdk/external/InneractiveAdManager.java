// Stand-in for the Fyber Marketplace (Inneractive) SDK's entry point (com.fyber:marketplace-sdk; the one version Maven
// Central serves lacks members the adapters call, see README). Initializing with a numeric app id succeeds, with any
// other fails with INVALID_APP_ID. The account holds the spots of SPOTS (REWARDED: its rewarded ones): a request for
// one of them fills, any other gets NO_FILL, and a request before the SDK is initialized SDK_NOT_INITIALIZED. Events
// come on the main thread.
package com.fyber.inneractive.sdk.external;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class InneractiveAdManager {
    /** The one log tag of the Fyber stand-ins. */
    public static final String TAG = "FyberMarketplace";
    public static final Set<String> SPOTS = Set.of("5151001", "5151002", "5151003");
    static final Set<String> REWARDED = Set.of("5151003");
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static boolean initialized;

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String appId, OnFyberMarketplaceInitializedListener listener) {
        Log.i(TAG, "initialize " + appId);
        boolean valid = appId.matches("[0-9]+");
        initialized = valid;
        MAIN.post(() -> listener.onFyberMarketplaceInitialized(valid
                ? OnFyberMarketplaceInitializedListener.FyberInitStatus.SUCCESSFULLY
                : OnFyberMarketplaceInitializedListener.FyberInitStatus.INVALID_APP_ID));
    }

    public static String getVersion() {
        return "8.1.5";
    }

    public static void setMediationName(String name) {
        Log.i(TAG, "mediation " + name);
    }

    public static void setMediationVersion(String version) {
    }

    public static void setGdprConsent(boolean consent) {
        Log.i(TAG, "GDPR consent " + consent);
    }

    public static void clearGdprConsentData() {
    }

    public static void setUSPrivacyString(String privacy) {
        Log.i(TAG, "US privacy " + privacy);
    }

    /**
     * Ignored here; the SDK keeps the user id for its requests.
     */
    public static void setUserId(String userId) {
    }

    public static void setUserParams(InneractiveUserConfig config) {
    }

    public static void setLogLevel(int level) {
    }

    /**
     * Ignored here; the SDK mutes its video ads with it.
     */
    public static void setMuteVideo(boolean mute) {
    }

    /** Posts the answer to a request for the spot: filled, or the error. */
    static void request(String spotId, Runnable filled, java.util.function.Consumer<InneractiveErrorCode> failed) {
        Log.i(TAG, "spot " + spotId + ": request");
        MAIN.post(() -> {
            InneractiveErrorCode error = !initialized ? InneractiveErrorCode.SDK_NOT_INITIALIZED
                    : SPOTS.contains(spotId) ? null : InneractiveErrorCode.NO_FILL;
            Log.i(TAG, "spot " + spotId + ": " + (error == null ? "filled" : error));
            if (error == null)
                filled.run();
            else
                failed.accept(error);
        });
    }
}
