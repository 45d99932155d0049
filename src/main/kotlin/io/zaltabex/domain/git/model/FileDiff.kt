package io.zaltabex.domain.git.model

/**
 * Diff between two versions of a single file. The counts default to the
 * number of added and removed lines in [lines].
 */
data class FileDiff(
    val path: String,
    val lines: List<DiffLine>,
    val addedCount: Int = lines.count { it.type == DiffLineType.ADDED },
    val removedCount: Int = lines.count { it.type == DiffLineType.REMOVED },
)
