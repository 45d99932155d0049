package io.zaltabex.domain.git.usecases

/**
 * Aggregates the Git, GitHub and GitLab use cases.
 */
data class GitUseCases(
    val loadConfig: LoadGitConfigUseCase,
    val saveConfig: SaveGitConfigUseCase,
    val openRepo: OpenGitRepoUseCase,
    val commit: CommitUseCase,
    val push: PushUseCase,
    val switchBranch: SwitchBranchUseCase,
    val createBranch: CreateBranchUseCase,
    val deleteBranch: DeleteBranchUseCase,
    val restoreToCommit: RestoreToCommitUseCase,
    val writeProjectFile: WriteProjectFileUseCase,
    val startGitHubAuth: StartGitHubAuthUseCase,
    val startGitLabAuth: StartGitLabAuthUseCase,
    val pollGitHubToken: PollGitHubTokenUseCase,
    val pollGitLabToken: PollGitLabTokenUseCase,
    val validateToken: ValidateTokenUseCase,
    val loadRepositories: LoadRepositoriesUseCase,
    val readProjectInBranch: ReadProjectInBranchUseCase,
    val stashAndSwitch: StashAndSwitchUseCase,
    val forceSwitchBranch: ForceSwitchBranchUseCase,
)
