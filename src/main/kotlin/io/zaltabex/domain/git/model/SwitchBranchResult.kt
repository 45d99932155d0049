package io.zaltabex.domain.git.model

/**
 * Kết quả khi checkout sang branch khác — bao gồm log mới của branch đó.
 */
data class SwitchBranchResult(
    val currentBranch: String,
    val log: List<GitCommitInfo>,
    val branches: List<BranchInfo>,
    /** The working tree's project.yaml after the switch, for the editor to reload; null if absent. */
    val projectYaml: String? = null,
)
