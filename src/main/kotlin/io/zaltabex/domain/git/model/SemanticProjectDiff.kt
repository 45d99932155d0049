/*
 * Groups screen and component diffs for one project comparison.
 */
package io.zaltabex.domain.git.model

/**
 * Semantic diff của toàn bộ project.
 */
data class SemanticProjectDiff(
    val screenDiffs: List<ScreenDiff>,
    val componentDiffs: List<ComponentDiff>
) {
    /**
     * Any diff at all counts as a conflict.
     */
    val hasConflicts: Boolean get() = screenDiffs.isNotEmpty() || componentDiffs.isNotEmpty()
    /**
     * Also true when both lists are empty, because all() returns true on empty lists.
     */
    val allResolved: Boolean get() = screenDiffs.all { it.resolution != null } &&
        componentDiffs.all { it.resolution != null }
}
