package io.zaltabex.domain.git.model

import kotlinx.serialization.Serializable

/**
 * Basic information about a git commit.
 */
@Serializable
data class GitCommitInfo(
    val hash: String,
    val shortHash: String,
    val message: String,
    val authorName: String,
    val authorEmail: String,
    val timestampSeconds: Long,
)
