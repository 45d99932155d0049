package io.zaltabex.domain.firebase.model

import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.getEnvVar
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A Google Cloud project as Cloud Resource Manager lists it. */
@Serializable
data class GcpProject(
    val name: String = "",
    val projectId: String = "",
    val displayName: String = "",
    val state: String = "",
    val parent: String? = null,
)

/**
 * The OAuth client ZaltaBex signs in to Google with: the settings `zaltabex.google.client.id` /
 * `zaltabex.google.client.secret` (env ZALTABEX_GOOGLE_CLIENT_ID / ZALTABEX_GOOGLE_CLIENT_SECRET).
 */
object GoogleOAuthCredentials {
    val CLIENT_ID: String
        get() = setting("zaltabex.google.client.id", "ZALTABEX_GOOGLE_CLIENT_ID")

    val CLIENT_SECRET: String
        get() = setting("zaltabex.google.client.secret", "ZALTABEX_GOOGLE_CLIENT_SECRET")

    private fun setting(property: String, env: String): String =
        System.getProperty(property)?.takeIf { it.isNotBlank() } ?: getEnvVar(env) ?: ""
}

/** Outcome of the Google account sign-in. */
sealed class GoogleOAuthResult {
    data class Success(val accessToken: String, val refreshToken: String?, val email: String?) : GoogleOAuthResult()
    data class Failure(val message: String) : GoogleOAuthResult()
    data object Cancelled : GoogleOAuthResult()
}

/** Answer of the OAuth token endpoint; check [error] before using [accessToken]. */
@Serializable
data class RefreshTokenResponse(
    @SerialName("access_token") val accessToken: String = "",
    @SerialName("refresh_token") val refreshToken: String? = null,
    @SerialName("expires_in") val expiresIn: Int = 0,
    val error: String? = null,
    @SerialName("error_description") val errorDescription: String? = null,
)

/** Register the Android, iOS and web apps of [project] in the Firebase project [firebaseProjectId]. */
data class RegisterFirebaseAppsRequest(
    val project: Project,
    val firebaseProjectId: String,
)

/** A GCP project id: lowercase letters, digits and hyphens, 6 to 30 long, starting with a letter, not ending with a hyphen. */
val GCP_ID_REGEX = Regex("^[a-z][a-z0-9-]{4,28}[a-z0-9]$")
