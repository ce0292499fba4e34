// Stand-in for Google sign-in (play-services-auth), which Maven Central does not serve, on a signed-out device: there
// is no last signed-in account, and so no account holds any scope.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    static final String TAG = "GoogleSignIn";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Log.i(TAG, "getLastSignedInAccount: none, signed out");
        return null;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        Log.i(TAG, "hasPermissions " + Arrays.toString(scopes) + ": " + (account != null));
        return account != null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
