// Stand-in for Google sign-in's Auth entry point (play-services-auth), which Maven Central does not serve: hands out
// the sign-in API that reads the result of the sign-in intent.
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
