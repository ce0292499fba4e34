// Stand-in for Google sign-in's client (play-services-auth), which Maven Central does not serve, on a signed-out
// device: a silent sign-in fails with "sign-in required", a sign-out succeeds (and ends a test's sign-in), and the
// sign-in intent asks for the account picker (which nothing on this device answers).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    GoogleSignInClient() {
    }

    /**
     * Fails even with an account signed in, unlike the real client.
     */
    public Task<GoogleSignInAccount> silentSignIn() {
        Log.i(GoogleSignIn.TAG, "silentSignIn: sign-in required");
        return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    public Task<Void> signOut() {
        Log.i(GoogleSignIn.TAG, "signOut");
        GoogleSignIn.account = null;
        return Tasks.forResult(null);
    }

    public Intent getSignInIntent() {
        Log.i(GoogleSignIn.TAG, "getSignInIntent");
        return new Intent("com.google.android.gms.auth.api.signin.SIGN_IN");
    }
}
