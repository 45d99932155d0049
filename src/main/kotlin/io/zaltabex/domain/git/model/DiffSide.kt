package io.zaltabex.domain.git.model

/**
 * Which side of a merge a diff describes.
 */
enum class DiffSide { OURS, THEIRS }
