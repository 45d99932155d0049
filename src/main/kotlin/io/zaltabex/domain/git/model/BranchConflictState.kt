package io.zaltabex.domain.git.model

import io.zaltabex.domain.model.project.Project

/**
 * The diff and both projects default to null, so a conflict can be shown before comparison data
 * exists.
 */
data class BranchConflictState(
    val targetBranch: String,
    val conflictingFiles: List<String>,
    val semanticDiff: SemanticProjectDiff? = null,
    val isLoadingDiff: Boolean = false,
    /** Project from the conflicting branch. */
    val theirProject: Project? = null,
    /** Current in-memory project. */
    val ourProject: Project? = null
)
