package geo.gpsfence.mapster.fragement

import com.google.firebase.auth.AuthResult

/**
 * Reads the signed-in user and discards it, so the callback has no effect.
 */
internal object AppleSignInUserAccess : (AuthResult) -> Unit {
    override fun invoke(authResult: AuthResult) {
        authResult.user
    }
}
