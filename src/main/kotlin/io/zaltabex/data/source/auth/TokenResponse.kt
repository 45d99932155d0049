/*
 * Models the JSON body of an OAuth token endpoint reply, mapping its snake_case keys to Kotlin
 * properties through kotlinx.serialization.
 */
package io.zaltabex.data.source.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so an error reply without token fields still decodes, leaving
 * accessToken empty and expiresIn at 0.
 */
@Serializable
private data class TokenResponse(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("token_type") val tokenType: String = "",
    @SerialName("expires_in") val expiresIn: Int = 0,
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("scope") val scope: String = "",
    val error: String? = null,
    @SerialName("error_description") val errorDescription: String? = null
)
