// Stand-in for Firebase Remote Config (firebase-config), which Maven Central does not serve, with an empty config:
// fetchAndActivate completes with nothing new to activate, and every key reads as missing, so getBoolean gives false
// and getLong gives 0, the values an empty config gives.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync " + settings);
        return Tasks.forResult(null);
    }

    public Task<Boolean> fetchAndActivate() {
        Log.i(TAG, "fetchAndActivate: empty config, nothing new activated");
        return Tasks.forResult(false);
    }

    public boolean getBoolean(String key) {
        Log.i(TAG, "getBoolean " + key + ": false (no value)");
        return false;
    }

    public long getLong(String key) {
        Log.i(TAG, "getLong " + key + ": 0 (no value)");
        return 0;
    }
}
