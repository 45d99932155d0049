package io.zaltabex.network.domain.auth.model

/** The Google account session kept on this machine; [accessToken] is "" when only a refresh token is kept. */
data class OAuthSession(
    val accessToken: String,
    val refreshToken: String?,
    val email: String,
)
