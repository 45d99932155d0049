package io.zaltabex.domain.git.model

/** Returned after opening a repository. */
data class OpenRepoResult(
    val currentBranch: String,
    val status: GitStatus,
    val log: List<GitCommitInfo>,
    val branches: List<BranchInfo>,
    val hasExistingCommits: Boolean,
)
