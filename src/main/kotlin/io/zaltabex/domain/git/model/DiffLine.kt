package io.zaltabex.domain.git.model

/**
 * A single line of a file diff.
 *
 * `lineNumber` defaults to 0 when no line number applies.
 */
data class DiffLine(
    val type: DiffLineType,
    val content: String,
    val lineNumber: Int = 0,
)
