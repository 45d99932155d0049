package io.zaltabex.domain.git.model

/** Result returned after a successful Git commit. */
data class CommitResult(val hash: String, val status: GitStatus)
