/*
 * Drives the Git panel: it turns UI events into calls on the injected GitUseCases and folds each
 * returned Resource into one immutable state, with user feedback written to its message field.
 * Repository data (branch, status, log, branch list) is always refreshed from the same openRepo
 * result, and branch switches hand back any project YAML through restoredProjectYaml for the UI to
 * consume and clear. A failed checkout whose message reads like a conflict opens a conflict state.
 * That state is filled asynchronously with a semantic diff of the cached project against the
 * target branch's file, and the choices made in it are applied, committed and then checked out.
 * OAuth runs as a device flow: start, open the verification URL, poll for a token in one
 * cancellable job, persist the token and validate it to fetch the user and repositories.
 * currentProject is shared by commit, switch and diff, and must be set through OnInit before those
 * paths can write the project file.
 */
package io.zaltabex.presentation.git.viewmodel

import io.zaltabex.domain.Resource
import io.zaltabex.domain.git.model.BranchConflictState
import io.zaltabex.domain.git.model.CommitRequest
import io.zaltabex.domain.git.model.DeleteBranchRequest
import io.zaltabex.domain.git.model.DiffSide
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.git.model.LoadReposRequest
import io.zaltabex.domain.git.model.PollTokenRequest
import io.zaltabex.domain.git.model.PushRequest
import io.zaltabex.domain.git.model.SaveConfigRequest
import io.zaltabex.domain.git.model.SemanticProjectDiff
import io.zaltabex.domain.git.model.StashAndSwitchRequest
import io.zaltabex.domain.git.model.ValidateTokenRequest
import io.zaltabex.domain.git.model.WriteProjectFileRequest
import io.zaltabex.domain.git.model.buildResolvedProject
import io.zaltabex.domain.git.model.compareProjects
import io.zaltabex.domain.git.usecases.GitUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.projectFromYaml
import io.zaltabex.domain.model.project.serialize
import io.zaltabex.domain.model.useroperation.OperationHistory
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * Events enter through handleEvent. Most handlers start a collect or launch and report back only
 * by setState, showMessage or setEffect, so the order of their results follows completion, not the
 * order of the events.
 */
class GitManagerViewModel : MviViewModel<GitManagerContract.Event, GitManagerContract.State, GitManagerContract.Effect>(), KoinComponent {

    /**
     * Resolved lazily through Koin on first access; the init block reaches it first, so the
     * GitUseCases binding must exist before this view model is created.
     */
    internal val useCases: GitUseCases by inject()

    override fun createInitialState(): GitManagerContract.State = GitManagerContract.State()

    // Proyecto en cache para operaciones que lo necesitan sin parámetro (commit, diff, resolución de conflictos)
    private var currentProject: Project? = null

    // Sondeo del token en curso, para poder cancelarlo
    private var pollJob: Job? = null

    /**
     * Only a Success result touches state; a load error leaves the defaults in place, and no token
     * is validated.
     */
    init {
        // Cargar configuración persistida al iniciar
        collect(useCases.loadConfig()) { result ->
            if (result is Resource.Success) {
                val config = result.data
                setState {
                    copy(
                        authorName = config.authorName,
                        authorEmail = config.authorEmail,
                        githubToken = config.githubToken,
                        gitLabToken = config.gitLabToken,
                        remoteUrl = config.remoteUrl
                    )
                }
                // Si hay tokens guardados, intentar conectar automáticamente
                if (config.githubToken.isNotBlank()) validateToken(GitProvider.GITHUB, config.githubToken)
                // Each non-blank token is validated on its own; when both succeed, the later
                // result overwrites connectedUser, since both providers share that field.
                if (config.gitLabToken.isNotBlank()) validateToken(GitProvider.GITLAB, config.gitLabToken)
            }
        }
    }

    /**
     * Every branch only dispatches; the work and the error handling sit in the handlers below, and
     * field edits go through saveField so that each keystroke is also persisted.
     */
    override fun handleEvent(event: GitManagerContract.Event) {
        when (event) {

            // ── Inicialización ────────────────────────────────────────────────
            is GitManagerContract.Event.OnInit -> initRepo(event.projectPath, event.project)
            is GitManagerContract.Event.OnConsumeRestoredYaml -> setState { copy(restoredProjectYaml = null) }
            is GitManagerContract.Event.OnRefreshStatus -> refreshStatus()
            is GitManagerContract.Event.OnRefreshLog -> refreshLog()
            is GitManagerContract.Event.OnRefreshBranches -> refreshBranches()

            // ── Tabs ──────────────────────────────────────────────────────────
            is GitManagerContract.Event.OnSelectTab -> setState { copy(selectedTab = event.index) }
            is GitManagerContract.Event.OnSelectTab2 -> setState { copy(selectedTab = event.index) }

            // ── Branch / Commit ───────────────────────────────────────────────
            is GitManagerContract.Event.OnCommitMessageChanged -> setState { copy(commitMessage = event.message) }
            is GitManagerContract.Event.OnCommit -> commit()
            is GitManagerContract.Event.OnNewBranchNameChanged -> setState { copy(newBranchName = event.name) }
            is GitManagerContract.Event.OnCreateBranch -> createBranch()
            is GitManagerContract.Event.OnSwitchBranch -> switchBranch(event.name)
            is GitManagerContract.Event.OnDeleteBranch -> deleteBranch(event.name)
            is GitManagerContract.Event.OnForceDeleteBranch -> forceDeleteBranch()
            is GitManagerContract.Event.OnDismissUnmergedDelete -> setState { copy(unmergedBranchToDelete = null) }

            // ── Resolución de conflictos ──────────────────────────────────────
            is GitManagerContract.Event.OnResolveScreenConflict -> resolveScreenConflict(event.screenId, event.side)
            is GitManagerContract.Event.OnResolveComponentConflict -> resolveComponentConflict(event.id, event.side)
            is GitManagerContract.Event.OnApplyResolutions -> applyResolutionsAndSwitch()
            is GitManagerContract.Event.OnStashAndSwitch -> stashAndSwitch(event.applyAfter)
            is GitManagerContract.Event.OnForceSwitchBranch -> forceSwitchBranch()
            is GitManagerContract.Event.OnDismissConflict -> setState { copy(branchConflict = null) }

            // ── OAuth ─────────────────────────────────────────────────────────
            is GitManagerContract.Event.OnStartGitHubLogin -> startGitHubLogin()
            is GitManagerContract.Event.OnStartGitLabLogin -> startGitLabLogin()
            is GitManagerContract.Event.OnCancelDeviceFlow -> {
                // Cancelling the poll job stops a late token from arriving after the dialog is
                // closed; without it a token could still be stored and validated.
                pollJob?.cancel()
                setState { copy(deviceFlow = null, isPollingToken = false) }
            }
            is GitManagerContract.Event.OnDisconnectGitHub -> disconnectProvider(GitProvider.GITHUB)
            is GitManagerContract.Event.OnDisconnectGitLab -> disconnectProvider(GitProvider.GITLAB)
            is GitManagerContract.Event.OnLoadRepositories -> loadRepositories()
            is GitManagerContract.Event.OnProviderChanged -> setState { copy(provider = event.provider) }
            is GitManagerContract.Event.OnSelectGitHubRepo -> {
                // Choosing a repository only fills remoteUrl in state; unlike typing a URL through
                // OnRemoteUrlChanged, it does not persist the value.
                setState { copy(remoteUrl = event.repo.cloneUrl) }
                showMessage("✓ ${event.repo.fullName} seleccionado")
            }
            is GitManagerContract.Event.OnSelectGitLabRepo -> {
                setState { copy(remoteUrl = event.repo.cloneUrl) }
                showMessage("✓ ${event.repo.fullName} seleccionado")
            }
            is GitManagerContract.Event.OnGithubTokenChanged -> saveField("github_token", event.token) { copy(githubToken = event.token) }
            is GitManagerContract.Event.OnGitLabTokenChanged -> saveField("gitlab_token", event.token) { copy(gitLabToken = event.token) }
            is GitManagerContract.Event.OnRemoteUrlChanged -> saveField("git_remote_url", event.url) { copy(remoteUrl = event.url) }
            is GitManagerContract.Event.OnAuthorNameChanged -> saveField("git_author_name", event.name) { copy(authorName = event.name) }
            is GitManagerContract.Event.OnAuthorEmailChanged -> saveField("git_author_email", event.email) { copy(authorEmail = event.email) }

            // ── Remote ────────────────────────────────────────────────────────
            is GitManagerContract.Event.OnRestoreToCommit -> restoreToCommit(event.hash)
            is GitManagerContract.Event.OnPush -> push()
        }
    }

    // ── Handlers ──────────────────────────────────────────────────────────────

    private fun initRepo(path: String, project: Project?) {
        // The project is cached even when the repo is already open, so a new OnInit still
        // refreshes what commit and switch will write; a null project keeps the previous cache.
        if (project != null) currentProject = project
        // Re-initialising the same open path is a no-op, so a screen that re-sends OnInit does not
        // reload the repository.
        if (currentState.isRepoOpen && currentState.repoPath == path) return
        setState { copy(isLoading = true, repoPath = path) }
        collect(useCases.openRepo(path)) { result ->
            when (result) {
                is Resource.Success -> {
                    val gr = result.data
                    // The baseline is the current size of the operation history when the repo
                    // already has commits, else 0; e.g. 12 recorded operations and an existing
                    // commit give lastCommittedOpCount = 12, while a fresh repo gives 0.
                    val ops = if (gr.hasExistingCommits) OperationHistory.operationList.size else 0
                    setState {
                        copy(
                            isLoading = false, isRepoOpen = true,
                            currentBranch = gr.currentBranch,
                            status = gr.status, commitLog = gr.log,
                            branches = gr.branches, lastCommittedOpCount = ops
                        )
                    }
                }
                is Resource.Error -> {
                    setState { copy(isLoading = false) }
                    showMessage("Error al iniciar repo: ${result.exception.message}")
                }
            }
        }
    }

    private fun refreshStatus() {
        // Every refresh is skipped until initRepo has stored a path; all three reuse openRepo and
        // copy only the fields they own.
        if (currentState.repoPath.isBlank()) return
        launch {
            val path = currentState.repoPath
            collect(useCases.openRepo(path)) { result ->
                if (result is Resource.Success) {
                    val gr = result.data
                    setState { copy(status = gr.status, currentBranch = gr.currentBranch, branches = gr.branches) }
                }
            }
        }
    }

    /**
     * Internal rather than private, so it is also reachable from outside this class, while commit
     * still refreshes through its own code.
     */
    internal fun refreshLog() {
        if (currentState.repoPath.isBlank()) return
        collect(useCases.openRepo(currentState.repoPath)) { result ->
            if (result is Resource.Success) setState { copy(commitLog = result.data.log, currentBranch = result.data.currentBranch) }
        }
    }

    /**
     * Takes only the branch list and current branch from the result, leaving status and log as
     * they were.
     */
    private fun refreshBranches() {
        if (currentState.repoPath.isBlank()) return
        collect(useCases.openRepo(currentState.repoPath)) { result ->
            if (result is Resource.Success) setState { copy(branches = result.data.branches, currentBranch = result.data.currentBranch) }
        }
    }

    private fun commit() {
        // The state and project are read before setState marks loading, so the commit uses the
        // author and path as they stand when the event is handled.
        val s = currentState
        val project = currentProject
        setState { copy(isLoading = true) }
        launch {
            // Blank author fields fall back to fixed defaults; the defaults are passed to commit
            // only through this copy and are never written back to state.
            val name = s.authorName.ifBlank { "Usuario" }
            val email = s.authorEmail.ifBlank { "user@sample.example" }
            if (project != null) {
                // The serialized project is written and awaited with first() before committing, so
                // the commit includes the in-memory edits; a failed write is not checked here.
                useCases.writeProjectFile(WriteProjectFileRequest(s.repoPath, project.serialize())).first()
            }
            // Commit.kt: generates the app code into the repo, then commits and refreshes the log.
            commit(project, s.copy(authorName = name, authorEmail = email))
        }
    }

    private fun switchBranch(name: String) {
        setState { copy(isLoading = true) }
        val project = currentProject
        // The path is read once before launching, so a later state change cannot redirect the
        // write or the checkout.
        val path = currentState.repoPath
        launch {
            // Unsaved edits go to the working tree first, so git sees them and reports a conflict
            // instead of leaving them behind.
            if (project != null && path.isNotBlank()) {
                useCases.writeProjectFile(WriteProjectFileRequest(path, project.serialize())).first()
            }
            collect(useCases.switchBranch(name)) { result ->
                when (result) {
                    is Resource.Success -> {
                        setState { copy(isLoading = false, currentBranch = result.data.currentBranch, commitLog = result.data.log, branches = result.data.branches, restoredProjectYaml = result.data.projectYaml) }
                        showMessage("✓ Cambiado a rama '$name'")
                    }
                    is Resource.Error -> {
                        // A missing exception message becomes an empty string, which matches
                        // neither keyword and so falls to the plain error branch.
                        val msg = result.exception.message ?: ""
                        // Conflicts are detected only by the text of the message: "conflict" or
                        // "modified" in any case opens the conflict dialog instead of a plain
                        // error.
                        val isConflict = msg.contains("conflict", ignoreCase = true) ||
                                         msg.contains("modified", ignoreCase = true)
                        if (isConflict) {
                            // The file list is everything after the first colon, split into lines,
                            // trimmed and stripped of blanks; e.g. "checkout conflict with
                            // files:\n  a.yaml\n  b.kt" gives [a.yaml, b.kt], and a message with
                            // no colon gives an empty list.
                            setState {
                                // The dialog opens at once with the files named in the message and isLoadingDiff = true.
                                // loadSemanticDiff later sets isLoadingDiff back to false and fills in
                                // the projects and the diff.
                                copy(isLoading = false, branchConflict = BranchConflictState(
                                    targetBranch = name,
                                    conflictingFiles = msg.substringAfter(":", "").lines().map { it.trim() }.filter { it.isNotEmpty() },
                                    isLoadingDiff = true
                                ))
                            }
                            // Started after the conflict state exists, because loadSemanticDiff
                            // only copies into a non-null branchConflict.
                            loadSemanticDiff(name)
                        } else {
                            setState { copy(isLoading = false) }
                            showMessage("Error al cambiar rama: ${result.exception.message}")
                        }
                    }
                }
            }
        }
    }

    /** Lee project.yaml de la rama destino y lo compara con el proyecto en memoria */
    private fun loadSemanticDiff(targetBranch: String) {
        launch {
            // A copy, because resolving edits "ours" in place.
            val ours = currentProject?.let { runCatching { projectFromYaml(it.serialize()) }.getOrNull() }
            // Any thrown error or non-Success result while reading the other branch's file gives
            // null, as does a YAML parse failure just below.
            val theirYaml = runCatching {
                val result = useCases.readProjectInBranch(targetBranch).first()
                if (result is Resource.Success) result.data else null
            }.getOrNull()

            // A diff exists only when both sides parse; otherwise the dialog shows with
            // semanticDiff null, and Apply then returns early because it needs the diff.
            val theirsProject: Project? = theirYaml?.let { runCatching { projectFromYaml(it) }.getOrNull() }
            val semanticDiff: SemanticProjectDiff? =
                if (ours != null && theirsProject != null) compareProjects(ours, theirsProject) else null

            // If the dialog was dismissed while loading, branchConflict is null and this copy
            // keeps it null, so a late result never reopens it; isLoadingDiff is cleared on every
            // other path, even when nothing was loaded.
            setState {
                copy(branchConflict = branchConflict?.copy(
                    ourProject = ours,
                    theirProject = theirsProject,
                    semanticDiff = semanticDiff,
                    isLoadingDiff = false
                ))
            }
        }
    }

    /**
     * The name is passed as typed, with no check here; an empty or duplicate name is left for the
     * use case to reject, and its message is shown as is.
     */
    private fun createBranch() {
        val name = currentState.newBranchName
        collect(useCases.createBranch(name)) { result ->
            when (result) {
                is Resource.Success -> {
                    // On success the new branch is recorded as current and the input is cleared,
                    // and the branch list is taken from the result.
                    setState { copy(branches = result.data, currentBranch = name, newBranchName = "") }
                    showMessage("✓ Rama '$name' creada")
                }
                is Resource.Error -> showMessage(result.exception.message ?: "Error al crear rama")
            }
        }
    }

    /**
     * The first attempt is never forced, so git's safety check on unmerged branches runs first.
     */
    private fun deleteBranch(name: String) {
        collect(useCases.deleteBranch(DeleteBranchRequest(name, force = false))) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(branches = result.data) }
                    showMessage("✓ Rama '$name' eliminada")
                }
                is Resource.Error -> {
                    val msg = result.exception.message ?: ""
                    // An error mentioning "merged" stores the branch name, which asks the UI to
                    // confirm a forced delete; other errors are shown directly.
                    if (msg.contains("merged", ignoreCase = true)) {
                        setState { copy(unmergedBranchToDelete = name) }
                    } else {
                        showMessage("Error al eliminar: ${result.exception.message}")
                    }
                }
            }
        }
    }

    /**
     * Runs only after deleteBranch stored a name; with none pending it does nothing.
     */
    private fun forceDeleteBranch() {
        val name = currentState.unmergedBranchToDelete ?: return
        // The pending name is cleared before the call, so the confirmation closes whether the
        // forced delete succeeds or fails.
        setState { copy(unmergedBranchToDelete = null) }
        collect(useCases.deleteBranch(DeleteBranchRequest(name, force = true))) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(branches = result.data) }
                    showMessage("✓ Rama '$name' eliminada")
                }
                is Resource.Error -> showMessage("Error al eliminar: ${result.exception.message}")
            }
        }
    }

    /**
     * The hash comes from the UI; only the use-case result decides the status, log and restored
     * YAML.
     */
    private fun restoreToCommit(hash: String) {
        collect(useCases.restoreToCommit(hash)) { result ->
            when (result) {
                is Resource.Success -> {
                    val restored = result.data.restoredYaml
                    // After a restore the baseline becomes the current operation-history size, the
                    // same rule initRepo uses for a repo that has commits.
                    setState {
                        copy(
                            status = result.data.status,
                            commitLog = result.data.log,
                            lastCommittedOpCount = OperationHistory.operationList.size,
                            restoredProjectYaml = restored
                        )
                    }
                    // Only the first 7 characters of the hash are shown; a shorter string is shown
                    // whole.
                    showMessage("✓ Restaurado al commit ${hash.take(7)}")
                }
                is Resource.Error -> showMessage("Error al restaurar: ${result.exception.message}")
            }
        }
    }

    /**
     * The remote URL, token and provider are all taken from one state snapshot.
     */
    private fun push() {
        val s = currentState
        val token = when (s.provider) {
            GitProvider.GITHUB -> s.githubToken
            GitProvider.GITLAB -> s.gitLabToken
            // OTHER has no token of its own and falls back to the GitHub token.
            GitProvider.OTHER -> s.githubToken
        }
        collect(useCases.push(PushRequest(s.remoteUrl, token, s.provider))) { result ->
            when (result) {
                is Resource.Success -> showMessage("✓ Push exitoso")
                is Resource.Error -> showMessage(result.exception.message ?: "Error al hacer push")
            }
        }
    }

    // ── Resolución de conflictos ───────────────────────────────────────────────

    private fun resolveScreenConflict(screenId: String, side: DiffSide) {
        // Only the entry with a matching id gets the chosen side; the others keep theirs. With no
        // conflict or diff the outer copies stay null, so nothing changes.
        setState {
            // The list is rebuilt inside the reducer, so it works on the current diff, not on one
            // captured when the event arrived.
            val updated = branchConflict?.semanticDiff?.screenDiffs?.map { diff ->
                if (diff.id == screenId) diff.copy(resolution = side) else diff
            }
            copy(branchConflict = branchConflict?.copy(
                semanticDiff = branchConflict?.semanticDiff?.copy(screenDiffs = updated ?: emptyList())
            ))
        }
    }

    /**
     * Same rule as screens, applied to componentDiffs only; screen choices are left as they were.
     */
    private fun resolveComponentConflict(componentId: String, side: DiffSide) {
        setState {
            val updated = branchConflict?.semanticDiff?.componentDiffs?.map { diff ->
                if (diff.id == componentId) diff.copy(resolution = side) else diff
            }
            copy(branchConflict = branchConflict?.copy(
                semanticDiff = branchConflict?.semanticDiff?.copy(componentDiffs = updated ?: emptyList())
            ))
        }
    }

    private fun applyResolutionsAndSwitch() {
        // Apply needs the conflict, both projects and the diff; while the diff is still loading,
        // or after a failed load, it silently does nothing.
        val conflict = currentState.branchConflict ?: return
        val ours = conflict.ourProject ?: return
        val theirs = conflict.theirProject ?: return
        val diff = conflict.semanticDiff ?: return
        // The dialog is closed before the work starts; every failure below clears loading and
        // shows a message, and the user must switch again to reopen it.
        setState { copy(isLoading = true, branchConflict = null) }
        launch {
            // 1. Aplicar resoluciones al proyecto
            val resolveResult = try {
                // Wrapped so a throw from the merge turns into an error message instead of
                // escaping the coroutine.
                Resource.Success(buildResolvedProject(ours, diff, ours, theirs))
            } catch (e: Exception) {
                Resource.Error(e)
            }
            if (resolveResult is Resource.Error) {
                setState { copy(isLoading = false) }
                showMessage("Error aplicando resoluciones: ${resolveResult.exception.message}")
                return@launch
            }
            // The cast holds because the Error case returned just above.
            val resolved = (resolveResult as Resource.Success).data

            // 2. Escribir project.yaml resuelto en el working tree
            val writeResult = useCases.writeProjectFile(WriteProjectFileRequest(currentState.repoPath, resolved.serialize())).first()
            if (writeResult is Resource.Error) {
                setState { copy(isLoading = false) }
                showMessage("Error al escribir project.yaml: ${writeResult.exception.message}")
                return@launch
            }

            // 3. Hacer commit del estado resuelto
            val name = currentState.authorName.ifBlank { "Usuario" }
            // Same author fallbacks as commit(); they are applied only to this commit request.
            val email = currentState.authorEmail.ifBlank { "user@sample.example" }
            // The commit message names the target branch, and the commit must succeed before
            // checkout, so git no longer sees uncommitted edits in the way.
            val commitResult = useCases.commit(CommitRequest("conflicto resuelto con ${conflict.targetBranch}", name, email)).first()
            if (commitResult is Resource.Error) {
                setState { copy(isLoading = false) }
                showMessage("Error al hacer commit: ${commitResult.exception.message}")
                return@launch
            }

            // 4. Ahora hacer el checkout al branch destino
            collect(useCases.switchBranch(conflict.targetBranch)) { result ->
                when (result) {
                    is Resource.Success -> {
                        setState { copy(isLoading = false, currentBranch = result.data.currentBranch, commitLog = result.data.log, branches = result.data.branches, restoredProjectYaml = result.data.projectYaml) }
                        showMessage("✓ Conflictos resueltos y cambiado a '${conflict.targetBranch}'")
                    }
                    is Resource.Error -> {
                        setState { copy(isLoading = false) }
                        showMessage("Error al cambiar a '${conflict.targetBranch}': ${result.exception.message}")
                    }
                }
            }
        }
    }

    /**
     * applyAfter is passed through to the use case unchanged; this method only guards, closes the
     * dialog and maps the result.
     */
    private fun stashAndSwitch(applyAfter: Boolean) {
        val conflict = currentState.branchConflict ?: return
        // A conflict with no target branch is ignored, leaving the dialog open.
        val target = conflict.targetBranch ?: return
        setState { copy(isLoading = true, branchConflict = null) }
        collect(useCases.stashAndSwitch(StashAndSwitchRequest(target, applyAfter))) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(isLoading = false, currentBranch = result.data.currentBranch, commitLog = result.data.log, branches = result.data.branches, restoredProjectYaml = result.data.projectYaml) }
                    showMessage("✓ Cambiado a '$target'")
                }
                is Resource.Error -> {
                    setState { copy(isLoading = false) }
                    showMessage("Error: ${result.exception.message}")
                }
            }
        }
    }

    /**
     * Used when the user chooses to leave the edits behind; it is guarded like stashAndSwitch.
     */
    private fun forceSwitchBranch() {
        val conflict = currentState.branchConflict ?: return
        val target = conflict.targetBranch ?: return
        // Clearing the conflict closes the dialog. On success, the branch, the log, the branch
        // list and the project file all come from the result.
        setState { copy(isLoading = true, branchConflict = null) }
        collect(useCases.forceSwitchBranch(target)) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(isLoading = false, currentBranch = result.data.currentBranch, commitLog = result.data.log, branches = result.data.branches, restoredProjectYaml = result.data.projectYaml) }
                    showMessage("✓ Cambiado a '$target'")
                }
                is Resource.Error -> {
                    setState { copy(isLoading = false) }
                    showMessage("Error: ${result.exception.message}")
                }
            }
        }
    }

    // ── OAuth ─────────────────────────────────────────────────────────────────

    private fun startGitHubLogin() {
        // GitHub and GitLab logins differ only in the start use case and the provider passed on to
        // pollToken.
        setState { copy(isLoading = true) }
        collect(useCases.startGitHubAuth()) { result ->
            when (result) {
                is Resource.Success -> {
                    val flow = result.data
                    setState { copy(isLoading = false, deviceFlow = flow, isPollingToken = true) }
                    setEffect { GitManagerContract.Effect.OpenUrl(flow.verificationUri) }
                    // Polling starts only after the device flow is in state and the browser effect
                    // is sent, so the UI can show the user code while it waits.
                    pollToken(GitProvider.GITHUB, flow.deviceCode, flow.interval)
                }
                is Resource.Error -> {
                    setState { copy(isLoading = false) }
                    showMessage("Error al iniciar login: ${result.exception.message}")
                }
            }
        }
    }

    /**
     * Mirrors startGitHubLogin for GitLab.
     */
    private fun startGitLabLogin() {
        setState { copy(isLoading = true) }
        collect(useCases.startGitLabAuth()) { result ->
            when (result) {
                is Resource.Success -> {
                    val flow = result.data
                    setState { copy(isLoading = false, deviceFlow = flow, isPollingToken = true) }
                    setEffect { GitManagerContract.Effect.OpenUrl(flow.verificationUri) }
                    pollToken(GitProvider.GITLAB, flow.deviceCode, flow.interval)
                }
                is Resource.Error -> {
                    setState { copy(isLoading = false) }
                    showMessage("Error al iniciar login: ${result.exception.message}")
                }
            }
        }
    }

    /**
     * The interval comes from the device flow and is handed to the use case unchanged.
     */
    private fun pollToken(provider: GitProvider, deviceCode: String, interval: Int) {
        val pollUseCase = when (provider) {
            GitProvider.GITHUB -> useCases.pollGitHubToken
            GitProvider.GITLAB -> useCases.pollGitLabToken
            // OTHER has no device flow, so it returns without polling and without touching state.
            GitProvider.OTHER -> return
        }
        val key = when (provider) { GitProvider.GITHUB -> "github_token"; GitProvider.GITLAB -> "gitlab_token"; GitProvider.OTHER -> return }
        // Only one poll may run: an earlier job is cancelled before the new one is stored, and
        // that job is also what OnCancelDeviceFlow cancels.
        pollJob?.cancel()
        pollJob = collect(pollUseCase(PollTokenRequest(deviceCode, interval))) { result ->
            when (result) {
                is Resource.Success -> {
                    val token = result.data
                    // The dialog closes first; the token then goes into the provider's own field.
                    setState { copy(deviceFlow = null, isPollingToken = false) }
                    setState { if (provider == GitProvider.GITHUB) copy(githubToken = token) else copy(gitLabToken = token) }
                    // Persisting runs in its own coroutine, so validation is not held up by the
                    // save, and the save result is not checked.
                    launch { useCases.saveConfig(SaveConfigRequest(key, token)).first() }
                    // Validation is what fills connectedUser and the repository list; a token
                    // alone does not mark the user as connected.
                    validateToken(provider, token)
                }
                is Resource.Error -> {
                    setState { copy(deviceFlow = null, isPollingToken = false) }
                    showMessage("Error al autenticar: ${result.exception.message}")
                }
            }
        }
    }

    /**
     * Called from init and after polling; errors are not reported to the user here.
     */
    private fun validateToken(provider: GitProvider, token: String) {
        collect(useCases.validateToken(ValidateTokenRequest(token, provider))) { result ->
            if (result is Resource.Success) {
                val r = result.data
                // On a failed validation, state is left untouched. On success, only this
                // provider's repo list is replaced.
                setState {
                    if (provider == GitProvider.GITLAB) copy(connectedUser = r.user, gitLabRepos = r.gitLabRepos)
                    else copy(connectedUser = r.user, repositories = r.gitHubRepos)
                }
            }
        }
    }

    /**
     * Only the named provider's token and repos are cleared, and the token is also saved as empty
     * so it is not restored on the next start.
     */
    private fun disconnectProvider(provider: GitProvider) {
        when (provider) {
            GitProvider.GITHUB -> {
                // connectedUser is cleared only when it belongs to this provider, so disconnecting
                // GitHub keeps a GitLab user shown.
                setState { copy(
                    githubToken = "", connectedUser = if (currentState.connectedUser?.provider == GitProvider.GITHUB) null else connectedUser,
                    repositories = emptyList()
                ) }
                launch { useCases.saveConfig(SaveConfigRequest("github_token", "")).first() }
            }
            GitProvider.GITLAB -> {
                setState { copy(
                    gitLabToken = "", connectedUser = if (currentState.connectedUser?.provider == GitProvider.GITLAB) null else connectedUser,
                    gitLabRepos = emptyList()
                ) }
                launch { useCases.saveConfig(SaveConfigRequest("gitlab_token", "")).first() }
            }
            GitProvider.OTHER -> Unit
        }
    }

    /**
     * The provider is read once; the result is applied to that provider even if the selection
     * changes while it loads.
     */
    private fun loadRepositories() {
        val s = currentState
        val token = when (s.provider) {
            GitProvider.GITHUB -> s.githubToken
            GitProvider.GITLAB -> s.gitLabToken
            // OTHER has no repository listing, so nothing is loaded and no loading flag is set.
            GitProvider.OTHER -> return
        }
        // A blank token returns before isLoadingRepos is set, so the spinner never appears without
        // a request.
        if (token.isBlank()) return
        setState { copy(isLoadingRepos = true) }
        collect(useCases.loadRepositories(LoadReposRequest(token, s.provider))) { result ->
            when (result) {
                is Resource.Success -> setState {
                    // Only the selected provider's list is replaced, and the flag is cleared in
                    // the same update.
                    if (s.provider == GitProvider.GITLAB) copy(gitLabRepos = result.data.gitLabRepos, isLoadingRepos = false)
                    else copy(repositories = result.data.gitHubRepos, isLoadingRepos = false)
                }
                is Resource.Error -> {
                    setState { copy(isLoadingRepos = false) }
                    showMessage("Error cargando repos: ${result.exception.message}")
                }
            }
        }
    }

    // ── Helpers ────────────────────────────────────────────────────────────────

    private fun saveField(key: String, value: String, stateUpdate: GitManagerContract.State.() -> GitManagerContract.State) {
        // The state changes at once so the input shows the edit; persisting follows in the
        // background under the given key.
        setState { stateUpdate() }
        // Each call starts its own save with no debounce or ordering, and its result is ignored.
        launch { useCases.saveConfig(SaveConfigRequest(key, value)).first() }
    }

    /**
     * The message is kept in state, not sent as an effect, so the UI has to read it from state.
     */
    internal fun showMessage(msg: String) = setState { copy(message = msg) }
}
