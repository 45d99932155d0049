package io.zaltabex.domain.git.model

import io.zaltabex.domain.model.project.appscreen.screen.Screen

/**
 * Comparison of one screen between two versions.
 */
data class ScreenDiff(
    val id: String,
    val name: String,
    val kind: ChangeKind,
    val ours: Screen?,
    val theirs: Screen?,
    val nodeDiffs: List<NodeDiff>,
    /** User's conflict resolution choice — null means no resolution yet. */
    var resolution: DiffSide? = null,
)
