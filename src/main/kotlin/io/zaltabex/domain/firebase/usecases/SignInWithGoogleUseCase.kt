/*
 * Runs Google sign-in through the auth client and, only on success, saves the returned tokens and
 * email through the session use case. The result is then returned unchanged.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.firebase.interfaces.GoogleAuthClient
import io.zaltabex.domain.firebase.model.GoogleOAuthResult

class SignInWithGoogleUseCase(
    private val authClient: GoogleAuthClient,
    private val authSession: AuthSessionUseCase,
) {
    suspend operator fun invoke(): GoogleOAuthResult {
        val result = authClient.signIn()
        // Any result other than Success skips saving.
        if (result is GoogleOAuthResult.Success) {
            authSession.saveSession(
                accessToken = result.accessToken,
                refreshToken = result.refreshToken,
                email = result.email ?: ""
            )
        }
        return result
    }
}
