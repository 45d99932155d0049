/*
 * Defines the MVI contract for the git manager screen: one immutable State snapshot, the Event
 * inputs the UI sends in, and the Effect outputs sent back. State implements BaseState, which is
 * where isLoading and exception come from, and it groups fields for commit author and tokens, for
 * remote login and repository lists, and for the open repository's branches, log and status.
 * Events are either data classes that carry a value from the UI or data objects for actions with
 * no argument. Effects carry either a URL to open or a message to show.
 */
package io.zaltabex.presentation.git.viewmodel

import io.zaltabex.domain.git.model.BranchConflictState
import io.zaltabex.domain.git.model.BranchInfo
import io.zaltabex.domain.git.model.DeviceFlowState
import io.zaltabex.domain.git.model.DiffSide
import io.zaltabex.domain.git.model.GitCommitInfo
import io.zaltabex.domain.git.model.GitHubRepo
import io.zaltabex.domain.git.model.GitLabRepo
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.GitStatus
import io.zaltabex.domain.git.model.RemoteUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface GitManagerContract {

    /**
     * Every field has a default, so State() is a complete starting value: provider GITHUB,
     * currentBranch "main", selectedTab and lastCommittedOpCount 0, empty strings and lists, and
     * null for connectedUser, deviceFlow, branchConflict, unmergedBranchToDelete,
     * restoredProjectYaml and message. As a data class it compares by value and can be changed
     * field by field with copy while the other fields keep their values.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        // ── Fields for git auth ────────────────────────────────────────────
        val authorName: String = "",
        val authorEmail: String = "",
        val githubToken: String = "",
        val gitLabToken: String = "",
        val remoteUrl: String = "",
        // ── Fields for OAuth/Device flow ────────────────────────────────────
        val provider: GitProvider = GitProvider.GITHUB,
        val connectedUser: RemoteUser? = null,
        val repositories: List<GitHubRepo> = emptyList(),
        val gitLabRepos: List<GitLabRepo> = emptyList(),
        val isLoadingRepos: Boolean = false,
        val deviceFlow: DeviceFlowState? = null,
        val branchConflict: BranchConflictState? = null,
        val isPollingToken: Boolean = false,
        // ── Fields for main manager ───────────────────────────────────────
        val isRepoOpen: Boolean = false,
        val currentBranch: String = "main",
        val status: GitStatus = GitStatus(),
        val commitLog: List<GitCommitInfo> = emptyList(),
        val commitMessage: String = "",
        val selectedTab: Int = 0,
        val branches: List<BranchInfo> = emptyList(),
        val unmergedBranchToDelete: String? = null,
        val newBranchName: String = "",
        val repoPath: String = "",
        val lastCommittedOpCount: Int = 0,
        val restoredProjectYaml: String? = null,
        val message: String? = null
    ) : BaseState

    /**
     * Each member is either a data class holding what the UI supplies, such as a token, name,
     * repo, hash or index, or a data object for an action with no argument. Data objects are
     * singletons, so two sends of the same action are equal.
     */
    sealed interface Event : UIEvent {
        // ── Auth / OAuth Events ───────────────────────────────────────────
        data class OnGithubTokenChanged(val token: String) : Event
        data class OnGitLabTokenChanged(val token: String) : Event
        data class OnRemoteUrlChanged(val url: String) : Event
        data class OnAuthorNameChanged(val name: String) : Event
        data class OnAuthorEmailChanged(val email: String) : Event
        data object OnStartGitHubLogin : Event
        data object OnStartGitLabLogin : Event
        data object OnCancelDeviceFlow : Event
        data object OnDisconnectGitHub : Event
        data object OnDisconnectGitLab : Event
        data object OnLoadRepositories : Event
        data class OnSelectGitHubRepo(val repo: GitHubRepo) : Event
        data class OnSelectGitLabRepo(val repo: GitLabRepo) : Event
        data class OnProviderChanged(val provider: GitProvider) : Event
        
        // ── Manager Events ────────────────────────────────────────────────
        data object OnRefreshStatus : Event
        data object OnRefreshLog : Event
        data object OnRefreshBranches : Event
        data class OnSelectTab(val index: Int) : Event
        data class OnCommitMessageChanged(val message: String) : Event
        data object OnCommit : Event
        data class OnNewBranchNameChanged(val name: String) : Event
        data object OnCreateBranch : Event
        data class OnSwitchBranch(val name: String) : Event
        data class OnDeleteBranch(val name: String) : Event
        data class OnRestoreToCommit(val hash: String) : Event
        data object OnPush : Event
        data object OnDismissUnmergedDelete : Event
        /**
         * OnResolveScreenConflict and OnResolveComponentConflict each pick a DiffSide for one id.
         * OnApplyResolutions is a separate event and carries no choices of its own.
         */
        data class OnResolveScreenConflict(val screenId: String, val side: DiffSide) : Event
        data class OnResolveComponentConflict(val id: String, val side: DiffSide) : Event
        data object OnApplyResolutions : Event
        data class OnStashAndSwitch(val applyAfter: Boolean) : Event
        data object OnForceSwitchBranch : Event
        data object OnDismissConflict : Event
        data object OnConsumeRestoredYaml : Event
        data class OnSelectTab2(val index: Int) : Event
        data object OnForceDeleteBranch : Event
        /**
         * The project here is nullable, so whatever handles OnInit may receive only a path.
         */
        data class OnInit(val projectPath: String, val project: Project?) : Event
    }

    /**
     * OpenUrl holds a URL to open and ShowMessage a text to display. Neither carries any other
     * data.
     */
    sealed interface Effect : UIEffect {
        data class OpenUrl(val url: String) : Effect
        data class ShowMessage(val message: String) : Effect
    }
}
