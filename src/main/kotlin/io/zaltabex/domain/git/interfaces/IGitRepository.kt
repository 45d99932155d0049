package io.zaltabex.domain.git.interfaces

import io.zaltabex.domain.git.model.BranchInfo
import io.zaltabex.domain.git.model.FileDiff
import io.zaltabex.domain.git.model.GitCommitInfo
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.GitStatus

/** Domain-layer contract for Git repository operations. */
interface IGitRepository {

    /** True when a repository is currently open via [openOrInit]. */
    val isRepoOpen: Boolean

    /** Name of the currently checked-out branch. */
    val currentBranch: String

    /** Opens an existing repo or initialises a new one at [path]. */
    fun openOrInit(path: String): Result<Unit>

    /** Returns the uncommitted-change status of the open repository. */
    fun getStatus(): Result<GitStatus>

    /** Stages every working-tree change. */
    fun stageAll(): Result<Unit>

    /** Commits all staged changes. */
    fun commit(message: String, authorName: String, authorEmail: String): Result<String>

    /**
     * Pushes local commits to a remote URL using an HTTP personal-access-token.
     */
    fun push(remoteUrl: String, token: String, provider: GitProvider = GitProvider.GITHUB): Result<Unit>

    /** Returns the most recent [limit] commits. */
    fun getLog(limit: Int = 60): Result<List<GitCommitInfo>>

    /**
     * Moves the current branch to the given commit [hash] (a hard reset: later commits and
     * uncommitted changes are dropped from it).
     */
    fun checkoutCommit(hash: String): Result<Unit>

    /** Reads a working-tree file as text. */
    fun readFileContent(relativePath: String): Result<String?>

    /** Reads a file from a specific [branch]. */
    fun readFileInBranch(branch: String, relativePath: String): Result<String?>

    /** Computes a file-level diff between the current branch and [targetBranch]. */
    fun getDiffAgainstBranch(targetBranch: String): Result<List<FileDiff>>

    /** Lists all local branches, marking the currently checked-out one. */
    fun getBranches(): Result<List<BranchInfo>>

    /** Checks out [name]. */
    fun switchBranch(name: String): Result<Unit>

    /**
     * Stashes local changes then switches to [name].
     * When [applyStashAfter] is true, the stash is reapplied after the checkout.
     */
    fun stashAndSwitch(name: String, applyStashAfter: Boolean): Result<Unit>

    /** Force-checks out [name]. */
    fun forceSwitchBranch(name: String): Result<Unit>

    /** Creates a new branch named [name]. */
    fun createBranch(name: String): Result<Unit>

    /** Deletes a local branch. */
    fun deleteBranch(name: String): Result<Unit>

    /** Deletes a local branch without a merge check. */
    fun forceDeleteBranch(name: String): Result<Unit>

    /**
     * Writes [yamlContent] to the project file within [repoPath].
     */
    fun writeProjectFile(repoPath: String, yamlContent: String): Result<Unit>
}
