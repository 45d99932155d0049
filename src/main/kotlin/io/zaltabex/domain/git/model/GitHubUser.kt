package io.zaltabex.domain.git.model

import kotlinx.serialization.Serializable

/**
 * GitHub user; name and email are null when the account does not make them public.
 */
@Serializable
data class GitHubUser(
    val login: String,
    val name: String? = null,
    val email: String? = null,
)
