package io.zaltabex.domain.git.model

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * GitLab project, as listed by `/projects`.
 */
@Serializable
data class GitLabRepo(
    @SerialName("path_with_namespace") val fullName: String,
    @SerialName("http_url_to_repo") val cloneUrl: String,
)
