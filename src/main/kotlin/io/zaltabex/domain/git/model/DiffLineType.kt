package io.zaltabex.domain.git.model

/**
 * Only ADDED and REMOVED lines feed FileDiff's default counts.
 */
enum class DiffLineType {
    /** Present in the new version only. */
    ADDED,
    /** Present in the old version only. */
    REMOVED,
    /** Present in both versions. */
    CONTEXT,
    /** Hunk boundary header. */
    HUNK_HEADER,
}
