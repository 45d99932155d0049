package io.zaltabex.domain.firebase.interfaces

import io.zaltabex.domain.firebase.model.GoogleOAuthResult

/**
 * Suspends until the interactive Google sign-in finishes, then returns its result.
 */
interface GoogleAuthClient {
    /** Signs in with Google and returns the OAuth result. */
    suspend fun signIn(): GoogleOAuthResult
}
