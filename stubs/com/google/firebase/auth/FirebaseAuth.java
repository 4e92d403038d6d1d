// Stand-in for Firebase Auth's FirebaseAuth: signs in on the device with a Google credential (reading
// the e-mail from the ID token the Google Sign-In stand-in made), holds the current user and signs out.
// Other providers (Apple) are not offered: they answer with a failed Task, and nothing is pending.
package com.google.firebase.auth;

import android.app.Activity;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email;
        try {
            // No server checks this token, unlike Firebase; only Base64 JSON with an "email"
            // succeeds.
            byte[] json = Base64.decode(credential.idToken, Base64.URL_SAFE | Base64.NO_WRAP);
            email = new JSONObject(new String(json, StandardCharsets.UTF_8)).getString("email");
        } catch (Exception e) {
            return Tasks.forException(new FirebaseException("The credential's ID token cannot be read", e));
        }
        currentUser = new FirebaseUser(email, credential.idToken);
        return Tasks.forResult(new AuthResult(currentUser, credential));
    }

    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        return Tasks.forException(new FirebaseApiNotAvailableException(provider.providerId + " sign-in is not available"));
    }

    public void signOut() {
        currentUser = null;
    }
}
