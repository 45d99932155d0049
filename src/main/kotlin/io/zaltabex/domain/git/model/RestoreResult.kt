/*
 * Pairs restored YAML, which may be null, with a Git status and commit log.
 */
package io.zaltabex.domain.git.model

data class RestoreResult(
    val restoredYaml: String?,
    val status: GitStatus,
    val log: List<GitCommitInfo>,
)
