// Stand-in for Google sign-in's result reader (play-services-auth), which Maven Central does not serve. The device is
// signed out and has no account to pick, so the sign-in intent comes back without an account: the result is a
// cancelled sign-in.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        Log.i(GoogleSignIn.TAG, "getSignInResultFromIntent " + data + ": no account, cancelled");
        return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
    }
}
