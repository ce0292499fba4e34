// Stand-in for Google sign-in's account (play-services-auth), which Maven Central does not serve. The device is
// signed out, so no account is ever handed out; the type is all the callers use.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
}
