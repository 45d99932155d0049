package io.zaltabex.domain.git.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * GitLab user.
 */
@Serializable
data class GitLabUser(
    val id: Long,
    val username: String,
    val name: String,
    val email: String? = null,
    @SerialName("avatar_url") val avatarUrl: String? = null
)
