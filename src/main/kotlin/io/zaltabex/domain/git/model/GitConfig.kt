package io.zaltabex.domain.git.model

/**
 * The saved git settings; a field never saved is an empty string.
 */
data class GitConfig(
    val authorName: String,
    val authorEmail: String,
    val githubToken: String,
    val gitLabToken: String,
    val remoteUrl: String,
)
