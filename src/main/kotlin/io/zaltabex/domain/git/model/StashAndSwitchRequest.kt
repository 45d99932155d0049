package io.zaltabex.domain.git.model

/**
 * Stashes the uncommitted changes and switches to [branch]; with [applyStashAfter] the stash is
 * applied again on the new branch.
 */
data class StashAndSwitchRequest(
    val branch: String,
    val applyStashAfter: Boolean,
)
