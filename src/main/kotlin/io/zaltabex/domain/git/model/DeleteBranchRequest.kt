package io.zaltabex.domain.git.model

/**
 * Deletes branch [name]; with [force] an unmerged branch is deleted too.
 */
data class DeleteBranchRequest(
    val name: String,
    val force: Boolean,
)
