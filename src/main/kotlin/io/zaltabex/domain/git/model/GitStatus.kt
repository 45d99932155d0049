/*
 * Holds file paths split into staged, modified and untracked lists.
 */
package io.zaltabex.domain.git.model

data class GitStatus(
    val staged: List<String> = emptyList(),
    val modified: List<String> = emptyList(),
    val untracked: List<String> = emptyList()
) {
    /**
     * Clean only when all three lists are empty.
     */
    val isClean: Boolean
        get() = staged.isEmpty() && modified.isEmpty() && untracked.isEmpty()

    val hasChanges: Boolean
        get() = !isClean
}
