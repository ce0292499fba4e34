// Stand-in for the AppLovin SDK's internal settings (com.applovin:applovin-sdk, which loads ads only from AppLovin's servers;
// see README): each value set is kept and logged.
package com.applovin.impl.sdk.c;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class c {
    private final Map<String, Object> values = new HashMap<>();

    public void a(b<?> key, Object value) {
        Log.i("AppLovinSdk", "setting " + key.a() + " = " + value);
        values.put(key.a(), value);
    }
}
