// Stand-in for Firebase Auth's GoogleAuthProvider: turns a Google Sign-In ID token into a credential.
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    private GoogleAuthProvider() {
    }

    /** The stand-in signs in with the ID token alone; the access token is not used. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
