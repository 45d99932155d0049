/*
 * Declares how the Google account's OAuth session is read, saved, given a new access token and
 * cleared.
 */
package io.zaltabex.network.domain.auth.interfaces

import io.zaltabex.network.domain.auth.model.OAuthSession

/** Keeps the Google account's OAuth session. */
interface OAuthLocalDataSource {
    suspend fun getSession(): OAuthSession?

    suspend fun saveSession(accessToken: String, refreshToken: String?, email: String)

    suspend fun updateAccessToken(token: String, refreshToken: String?)

    suspend fun clearSession()
}
