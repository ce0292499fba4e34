// Stand-in for Firebase Cloud Messaging (firebase-messaging), which Maven Central does not serve. There is no
// messaging service to register with here, so asking for the registration token fails as it does offline.
package com.google.firebase.messaging;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

public final class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        Log.i(TAG, "getToken: SERVICE_NOT_AVAILABLE");
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }
}
