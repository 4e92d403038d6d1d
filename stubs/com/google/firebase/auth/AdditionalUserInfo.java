// Stand-in for Firebase Auth's AdditionalUserInfo: the app only prints it, and the stand-in has no more
// to tell about a sign-in than AuthResult already holds.
package com.google.firebase.auth;

public final class AdditionalUserInfo {
    private AdditionalUserInfo() {
    }
}
