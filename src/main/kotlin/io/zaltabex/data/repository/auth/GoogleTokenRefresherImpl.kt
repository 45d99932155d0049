/*
 * Exchanges the stored refresh token for a new access token by posting a refresh_token grant to
 * the Google OAuth2 token endpoint. The session comes from OAuthLocalDataSource, and the reply is
 * parsed into RefreshTokenResponse. A usable token is written back through AuthSessionUseCase
 * before it is returned. A missing session or token, an error reply or an exception all yield
 * null.
 */
package io.zaltabex.data.repository.auth

import io.zaltabex.domain.firebase.model.GoogleOAuthCredentials
import io.zaltabex.domain.firebase.model.RefreshTokenResponse
import io.zaltabex.domain.firebase.usecases.AuthSessionUseCase
import io.zaltabex.logger.DBLogger
import io.zaltabex.network.domain.auth.interfaces.OAuthLocalDataSource
import io.zaltabex.network.domain.auth.interfaces.TokenRefresher
import io.zaltabex.network.googleApiUrl
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.submitForm
import io.ktor.http.parameters

/**
 * Refreshes an expired Google OAuth access token using the stored refresh token.
 */
class GoogleTokenRefresherImpl(
    private val oAuthLocalDataSource: OAuthLocalDataSource,
    private val authSession: AuthSessionUseCase,
    private val httpClient: HttpClient,
) : TokenRefresher {

    override suspend fun refresh(): String? {
        // With no stored session or no refresh token there is nothing to exchange, so null is
        // returned without any network call.
        val session = oAuthLocalDataSource.getSession() ?: return null
        val refreshToken = session.refreshToken ?: return null

        return try {
            val response = httpClient.submitForm(
                url = googleApiUrl("oauth2") + "/token",
                formParameters = parameters {
                    append("client_id", GoogleOAuthCredentials.CLIENT_ID)
                    append("client_secret", GoogleOAuthCredentials.CLIENT_SECRET)
                    append("refresh_token", refreshToken)
                    append("grant_type", "refresh_token")
                },
            ).body<RefreshTokenResponse>()

            // A reply that carries an error or has a blank access token counts as failure and
            // leaves the stored session unchanged.
            if (response.error != null || response.accessToken.isBlank()) {
                null
            } else {
                // The reply's refresh token is passed with the new access token, so the session is
                // updated in one call.
                authSession.updateAccessToken(
                    newToken = response.accessToken,
                    newRefreshToken = response.refreshToken,
                )
                response.accessToken
            }
        } catch (e: Exception) {
            // Network, HTTP and parsing exceptions are logged and turned into null, so callers see
            // the same result as for a rejected refresh.
            DBLogger.e("Token refresh failed", e)
            null
        }
    }
}
