// Stand-in for Google Sign-In's GoogleSignInAccount: the chosen account's name and e-mail, and an ID
// token made on the device from them (Base64 of a JSON object with "email" and "name"), which the
// Firebase Auth stand-in reads back.
package com.google.android.gms.auth.api.signin;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class GoogleSignInAccount {
    private final String displayName;
    private final String email;
    private final String idToken;

    GoogleSignInAccount(String displayName, String email) {
        this.displayName = displayName;
        this.email = email;
        try {
            String json = new JSONObject().put("email", email).put("name", displayName).toString();
            // Unlike Google's signed JWT, this token is unsigned Base64 JSON.
            idToken = Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

    public String getIdToken() {
        return idToken;
    }
}
