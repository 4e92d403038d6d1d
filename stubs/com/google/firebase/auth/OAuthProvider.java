// Stand-in for Firebase Auth's OAuthProvider: names a provider (e.g. "apple.com") for
// FirebaseAuth.startActivityForSignInWithProvider, which the stand-in does not offer.
package com.google.firebase.auth;

public final class OAuthProvider {
    final String providerId;

    private OAuthProvider(String providerId) {
        this.providerId = providerId;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static final class Builder {
        private final String providerId;

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public OAuthProvider build() {
            return new OAuthProvider(providerId);
        }
    }
}
