package io.zaltabex.domain.git.model

/** The kind of change observed for a Git file. */
enum class ChangeKind { ADDED, DELETED, MODIFIED }
