package geo.gpsfence.mapster.fragement

import com.google.firebase.auth.AuthResult

/**
 * Success callback that ignores the sign-in result.
 */
internal object AppleSignInNoOp : (AuthResult) -> Unit {
    override fun invoke(authResult: AuthResult) = Unit
}
