// Stand-in for Google sign-in (play-services-auth), which Maven Central does not serve, on a signed-out device: there
// is no last signed-in account, and so no account holds any scope. Only a test's own call (signInForTest) signs the
// device in with an account, which a sign-out ends.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;

public final class GoogleSignIn {
    static final String TAG = "GoogleSignIn";
    static GoogleSignInAccount account;

    private GoogleSignIn() {
    }

    /** For tests only: the device is signed in to the game with this account (null: signed out). */
    public static void signInForTest(GoogleSignInAccount signedIn) {
        account = signedIn;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        Log.i(TAG, "getLastSignedInAccount: " + (account == null ? "none, signed out" : account));
        return account;
    }

    public static boolean hasPermissions(GoogleSignInAccount account, Scope... scopes) {
        Log.i(TAG, "hasPermissions " + Arrays.toString(scopes) + ": " + (account != null));
        // Here any account passes for every scope; the library checks the scopes the account was
        // granted.
        return account != null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }
}
