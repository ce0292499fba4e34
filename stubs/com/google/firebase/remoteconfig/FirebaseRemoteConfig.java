// Stand-in for Firebase Remote Config (firebase-config), which Maven Central does not serve, with an empty config:
// fetchAndActivate completes with nothing new to activate, and every key reads as missing, so getBoolean gives false
// and getLong gives 0, the values an empty config gives. Only a test's own call (setValueForTest) puts a value on the
// server side, which the next fetchAndActivate activates.
package com.google.firebase.remoteconfig;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseRemoteConfig {
    private static final String TAG = "FirebaseRemoteConfig";
    private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();

    private final Map<String, String> fetched = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();

    private FirebaseRemoteConfig() {
    }

    public static FirebaseRemoteConfig getInstance() {
        return instance;
    }

    /** For tests only: the server's config now gives the key this value, as the string the server sends (null: none). */
    public synchronized void setValueForTest(String key, String value) {
        if (value == null)
            fetched.remove(key);
        else
            fetched.put(key, value);
    }

    /**
     * The settings are ignored, so no fetch interval throttles fetchAndActivate.
     */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        Log.i(TAG, "setConfigSettingsAsync " + settings);
        return Tasks.forResult(null);
    }

    public synchronized Task<Boolean> fetchAndActivate() {
        boolean updated = !active.equals(fetched);
        active.clear();
        active.putAll(fetched);
        Log.i(TAG, "fetchAndActivate: " + (active.isEmpty() ? "empty config, " : active + ", ")
                + (updated ? "activated" : "nothing new activated"));
        return Tasks.forResult(updated);
    }

    public synchronized boolean getBoolean(String key) {
        String value = active.get(key);
        Log.i(TAG, "getBoolean " + key + ": " + (value == null ? "false (no value)" : Boolean.parseBoolean(value)));
        // Only "true" in any case reads true, unlike the real 1, yes or on.
        return Boolean.parseBoolean(value);
    }

    public synchronized long getLong(String key) {
        String value = active.get(key);
        Log.i(TAG, "getLong " + key + ": " + (value == null ? "0 (no value)" : Long.parseLong(value)));
        return value == null ? 0 : Long.parseLong(value);
    }
}
