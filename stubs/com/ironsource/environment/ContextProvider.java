// Stand-in for the IronSource SDK's holder of the current activity (com.ironsource.sdk:mediationsdk, which Maven
// Central does not serve).
package com.ironsource.environment;

import android.app.Activity;

import java.lang.ref.WeakReference;

public class ContextProvider {
    private static final ContextProvider INSTANCE = new ContextProvider();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static ContextProvider getInstance() {
        return INSTANCE;
    }

    public void updateActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
