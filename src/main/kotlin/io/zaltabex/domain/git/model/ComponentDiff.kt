package io.zaltabex.domain.git.model

import io.zaltabex.domain.model.project.component.Component

/**
 * Comparison of one component between two versions.
 */
data class ComponentDiff(
    val id: String,
    val name: String,
    val kind: ChangeKind,
    val ours: Component?,
    val theirs: Component?,
    /** User's conflict resolution choice — null means no resolution yet. */
    var resolution: DiffSide? = null,
)
