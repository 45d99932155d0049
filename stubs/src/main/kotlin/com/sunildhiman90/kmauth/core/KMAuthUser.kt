// Stand-in for the KMAuth sign-in library (not served here): only the members ZaltaBex calls.
package com.sunildhiman90.kmauth.core

import java.util.UUID

data class KMAuthUser(
    val id: String,
    val idToken: String? = null,
    val accessToken: String? = null,
    val name: String? = null,
    val email: String? = null,
    val phoneNumber: String? = null,
    val profilePicUrl: String? = null,
)

/**
 * Stand-in sign-in of one provider: no browser and no OAuth server. Signing in returns the user
 * named by the settings `kmauth.user.name` / `kmauth.user.email` (system properties, or the
 * environment variables KMAUTH_USER_NAME / KMAUTH_USER_EMAIL), by default the OS user.
 */
class KMAuthManager internal constructor(private val provider: String) {
    var currentUser: KMAuthUser? = null
        private set

    suspend fun signIn(): Result<KMAuthUser> = runCatching {
        val name = setting("kmauth.user.name", "KMAUTH_USER_NAME") ?: System.getProperty("user.name")
        val email = setting("kmauth.user.email", "KMAUTH_USER_EMAIL") ?: "$name@localhost"
        KMAuthUser(
            id = "$provider:$email",
            idToken = UUID.randomUUID().toString(),
            accessToken = UUID.randomUUID().toString(),
            name = name,
            email = email,
        ).also { currentUser = it }
    }

    suspend fun signOut(userId: String? = null) {
        currentUser = null
    }

    private fun setting(property: String, env: String): String? =
        System.getProperty(property)?.takeIf { it.isNotBlank() } ?: System.getenv(env)?.takeIf { it.isNotBlank() }
}
