package io.zaltabex.domain.git.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * GitHub repository, as listed by `/user/repos`.
 */
@Serializable
data class GitHubRepo(
    @SerialName("full_name") val fullName: String,
    @SerialName("clone_url") val cloneUrl: String,
)
