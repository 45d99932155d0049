/*
 * Passes OAuth session reads and writes straight through to the local data source, adding no logic
 * of its own.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.network.domain.auth.interfaces.OAuthLocalDataSource
import io.zaltabex.network.domain.auth.model.OAuthSession

class AuthSessionUseCase(
    private val dataSource: OAuthLocalDataSource,
) {
    suspend fun getSession(): OAuthSession? = dataSource.getSession()

    suspend fun saveSession(
        accessToken: String,
        refreshToken: String?,
        email: String,
    ) = dataSource.saveSession(accessToken, refreshToken, email)

    suspend fun clearSession() = dataSource.clearSession()

    /**
     * Replaces the stored access token and refresh token; unlike saveSession, no email is passed.
     */
    suspend fun updateAccessToken(
        newToken: String,
        newRefreshToken: String?,
    ) = dataSource.updateAccessToken(newToken, newRefreshToken)
}
