// Stand-in for Google sign-in's account (play-services-auth), which Maven Central does not serve: a signed-in Google
// account, known by its e-mail. The device is signed out, so only a test makes one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    public GoogleSignInAccount(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return email;
    }
}
