// Stand-in for Google Sign-In's GoogleSignInClient: getSignInIntent is the request (action
// GoogleSignIn.ACTION_SIGN_IN, for a sign-in screen to answer); signing out has nothing held to drop.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignInClient {
    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN);
    }

    public Task<Void> signOut() {
        // Clears nothing, unlike the real client.
        return Tasks.forResult(null);
    }
}
