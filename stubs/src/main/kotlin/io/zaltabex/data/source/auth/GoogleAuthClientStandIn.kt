// Stand-in for the Google account sign-in of the Firebase settings (the real one asks for consent
// in the browser): no browser is opened. It signs in the account named by the settings below by
// handing the OAuth token endpoint a stand-in code, which the stand-in server of stubs/ accepts.
package io.zaltabex.data.source.auth

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.bearerAuth
import io.ktor.client.request.forms.submitForm
import io.ktor.client.request.get
import io.ktor.serialization.kotlinx.json.json
import io.ktor.http.parameters
import io.zaltabex.domain.firebase.interfaces.GoogleAuthClient
import io.zaltabex.domain.firebase.model.GoogleOAuthCredentials
import io.zaltabex.domain.firebase.model.GoogleOAuthResult
import io.zaltabex.domain.firebase.model.RefreshTokenResponse
import io.zaltabex.network.googleApiUrl
import kotlinx.coroutines.CancellationException
import kotlinx.serialization.json.Json

/**
 * Signs in the Google account `zaltabex.google.account.email` (env ZALTABEX_GOOGLE_ACCOUNT_EMAIL),
 * else the sign-in stand-in's `kmauth.user.email`, else `<OS user>@localhost`: exchanges the code
 * `standin:<email>` at `<oauth2>/token` and reads the account at `<openidconnect>/v1/userinfo`.
 */
class GoogleAuthClientImpl : GoogleAuthClient {
    override suspend fun signIn(): GoogleOAuthResult {
        val client = HttpClient { install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) } }
        return try {
            val email = setting("zaltabex.google.account.email", "ZALTABEX_GOOGLE_ACCOUNT_EMAIL")
                ?: setting("kmauth.user.email", "KMAUTH_USER_EMAIL")
                ?: "${System.getProperty("user.name")}@localhost"
            val token = client.submitForm(
                url = googleApiUrl("oauth2") + "/token",
                formParameters = parameters {
                    append("client_id", GoogleOAuthCredentials.CLIENT_ID)
                    append("client_secret", GoogleOAuthCredentials.CLIENT_SECRET)
                    append("code", "standin:$email")
                    append("grant_type", "authorization_code")
                    append("redirect_uri", "http://127.0.0.1")
                },
            ).body<RefreshTokenResponse>()
            if (token.error != null || token.accessToken.isBlank()) {
                GoogleOAuthResult.Failure(token.errorDescription ?: token.error ?: "No access token")
            } else {
                val info = client.get(googleApiUrl("openidconnect") + "/v1/userinfo") { bearerAuth(token.accessToken) }
                    .body<UserInfoResponse>()
                GoogleOAuthResult.Success(token.accessToken, token.refreshToken, info.email ?: email)
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            GoogleOAuthResult.Failure(e.message ?: "Google sign-in failed")
        } finally {
            client.close()
        }
    }

    private fun setting(property: String, env: String): String? =
        System.getProperty(property)?.takeIf { it.isNotBlank() } ?: System.getenv(env)?.takeIf { it.isNotBlank() }
}
