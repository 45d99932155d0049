package io.zaltabex.domain.git.model

/** Parameters for creating a new Git commit. */
data class CommitRequest(
    val message: String,
    val authorName: String,
    val authorEmail: String
)
