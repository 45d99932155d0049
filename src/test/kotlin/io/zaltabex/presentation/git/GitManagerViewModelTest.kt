package io.zaltabex.presentation.git

import com.sun.net.httpserver.HttpServer
import io.zaltabex.TestEnv
import io.zaltabex.domain.git.model.DiffSide
import io.zaltabex.domain.git.model.GitProvider
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.copyProjectContents
import io.zaltabex.domain.model.project.projectFromYaml
import io.zaltabex.platform.getOrCreateDataStore
import io.zaltabex.presentation.git.viewmodel.GitManagerContract.Effect
import io.zaltabex.presentation.git.viewmodel.GitManagerContract.Event
import io.zaltabex.presentation.git.viewmodel.GitManagerContract.State
import io.zaltabex.presentation.git.viewmodel.GitManagerViewModel
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.eclipse.jgit.api.Git
import java.io.File
import java.net.HttpURLConnection
import java.net.URI
import java.nio.file.Files
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/**
 * The git manager's jobs through its view model, use cases and JGit repository, on temporary
 * repositories; GitHub and GitLab are the in-process stand-in server.
 */
class GitManagerViewModelTest {
    private lateinit var server: HttpServer
    private lateinit var repoDir: File

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        // The sign-in polls with real delays, which a test dispatcher's virtual clock would hold.
        TestEnv.setMain(Dispatchers.Unconfined)
        server = startStubServer()
        val base = "http://127.0.0.1:${server.address.port}"
        System.setProperty("zaltabex.github.url", "$base/github")
        System.setProperty("zaltabex.github.api.url", "$base/github/api")
        System.setProperty("zaltabex.gitlab.url", "$base/gitlab")
        System.setProperty("stub.git.user", "ana")
        runBlocking {
            val store = getOrCreateDataStore()
            listOf("github_token", "gitlab_token", "git_remote_url", "git_author_name", "git_author_email")
                .forEach { store.remove(it) }
        }
        repoDir = Files.createTempDirectory("zaltabex-git").toFile()
    }

    @AfterTest
    fun tearDown() {
        TestEnv.restoreMain()
        server.stop(0)
        repoDir.deleteRecursively()
    }

    private fun GitManagerViewModel.await(what: String, predicate: (State) -> Boolean): State = runBlocking {
        runCatching { withTimeout(10_000) { while (!predicate(state.value)) delay(20) } }
            .onFailure { throw AssertionError("timed out waiting for $what; state: ${state.value}") }
        state.value
    }

    /** The background saves are not awaited by the view model: wait for the store to hold [value]. */
    private fun awaitSaved(key: String, value: String) = awaitSaved(key) { it == value }

    private fun awaitSaved(key: String, predicate: (String?) -> Boolean) = runBlocking {
        withTimeout(5_000) { while (!predicate(getOrCreateDataStore().getString(key))) delay(20) }
    }

    private fun newProject() = Project(name = "Demo", packageName = "com.example.demo").apply {
        screenHolder.screens[0].rootNode.value.children.add(ComposeNode(id = "title", labelExposed = "Title"))
    }

    private fun Project.title() = screenHolder.screens[0].rootNode.value.children.first { it.id == "title" }

    /** A view model with the repository open on [repoDir] for [project]. */
    private fun openedVm(project: Project): GitManagerViewModel {
        val vm = GitManagerViewModel()
        vm.setEvent(Event.OnInit(repoDir.absolutePath, project))
        vm.await("repo open") { it.isRepoOpen && !it.isLoading }
        return vm
    }

    private fun GitManagerViewModel.commit(message: String) {
        setEvent(Event.OnCommitMessageChanged(message))
        setEvent(Event.OnCommit)
        await("commit '$message'") { it.commitLog.firstOrNull()?.message == message && !it.isLoading }
    }

    /** What the editor does with a project file the git manager hands back: copy it into [into] in place and re-init. */
    private fun GitManagerViewModel.reloadProject(into: Project = Project()): Project {
        val yaml = await("project to reload") { it.restoredProjectYaml != null }.restoredProjectYaml!!
        into.copyProjectContents(projectFromYaml(yaml))
        setEvent(Event.OnConsumeRestoredYaml)
        setEvent(Event.OnInit(repoDir.absolutePath, into))
        return into
    }

    /** Signs in through the device flow, confirming the user code on the stand-in's page. */
    private fun GitManagerViewModel.signIn(start: Event): String {
        setEvent(start)
        val url = (runBlocking { withTimeout(5_000) { effect.first() } } as Effect.OpenUrl).url
        val userCode = await("device code") { it.deviceFlow != null }.deviceFlow!!.userCode
        assertTrue(currentState.isPollingToken)
        assertEquals(200, post(url, "user_code=$userCode"))
        return url
    }

    private fun post(url: String, form: String): Int {
        val connection = URI(url).toURL().openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        connection.outputStream.use { it.write(form.toByteArray()) }
        return connection.responseCode.also { connection.disconnect() }
    }

    @Test
    fun gitHubDeviceSignInShowsCodeThenUserAndRepositories() {
        val vm = GitManagerViewModel()
        val url = vm.signIn(Event.OnStartGitHubLogin)
        assertTrue(url.endsWith("/github/login/device"))
        val state = vm.await("GitHub user") { it.connectedUser != null && it.repositories.isNotEmpty() }
        assertEquals("ana", state.connectedUser!!.login)
        assertEquals(GitProvider.GITHUB, state.connectedUser!!.provider)
        assertEquals(listOf("ana/zaltabex-app", "ana/playground"), state.repositories.map { it.fullName })
        assertNull(state.deviceFlow)
        assertFalse(state.isPollingToken)
        assertTrue(state.githubToken.isNotBlank())
        awaitSaved("github_token", state.githubToken)
    }

    @Test
    fun gitLabDeviceSignInShowsCodeThenUserAndRepositories() {
        val vm = GitManagerViewModel()
        val url = vm.signIn(Event.OnStartGitLabLogin)
        assertTrue(url.endsWith("/gitlab/oauth/device"))
        val state = vm.await("GitLab user") { it.connectedUser != null && it.gitLabRepos.isNotEmpty() }
        assertEquals(GitProvider.GITLAB, state.connectedUser!!.provider)
        assertEquals("ana/zaltabex-app", state.gitLabRepos.first().fullName)
        assertTrue(state.gitLabRepos.first().cloneUrl.startsWith("file://"))
        awaitSaved("gitlab_token", state.gitLabToken)
    }

    @Test
    fun savedTokensReconnectAtStartWithoutWipingTheOtherProvidersRepositories() {
        GitManagerViewModel().apply { signIn(Event.OnStartGitHubLogin) }
            .await("GitHub token saved") { it.repositories.isNotEmpty() }
        GitManagerViewModel().apply { signIn(Event.OnStartGitLabLogin) }
            .await("GitLab token saved") { it.gitLabRepos.isNotEmpty() }
        awaitSaved("github_token") { !it.isNullOrBlank() }
        awaitSaved("gitlab_token") { !it.isNullOrBlank() }

        val restarted = GitManagerViewModel()
        val state = restarted.await("both reconnected") { it.repositories.isNotEmpty() && it.gitLabRepos.isNotEmpty() }
        assertTrue(state.githubToken.isNotBlank() && state.gitLabToken.isNotBlank())
        assertNotNull(state.connectedUser)
    }

    @Test
    fun cancellingTheDeviceFlowStopsPollingAndDisconnectForgetsTheAccount() {
        val vm = GitManagerViewModel()
        vm.setEvent(Event.OnStartGitHubLogin)
        val code = vm.await("device code") { it.deviceFlow != null }.deviceFlow!!.userCode
        vm.setEvent(Event.OnCancelDeviceFlow)
        assertNull(vm.currentState.deviceFlow)
        post("http://127.0.0.1:${server.address.port}/github/login/device", "user_code=$code")
        runBlocking { delay(2_500) }
        assertEquals("", vm.currentState.githubToken)
        assertNull(vm.currentState.connectedUser)

        vm.signIn(Event.OnStartGitHubLogin)
        vm.await("connected") { it.connectedUser != null }
        vm.setEvent(Event.OnDisconnectGitHub)
        val state = vm.await("disconnected") { it.githubToken.isEmpty() }
        assertNull(state.connectedUser)
        assertTrue(state.repositories.isEmpty())
        awaitSaved("github_token", "")
    }

    @Test
    fun editedSettingsAreKeptAcrossRestarts() {
        val vm = GitManagerViewModel()
        vm.setEvent(Event.OnAuthorNameChanged("Ana"))
        vm.setEvent(Event.OnAuthorEmailChanged("ana@example.com"))
        vm.setEvent(Event.OnRemoteUrlChanged("/tmp/remote.git"))
        vm.setEvent(Event.OnGitLabTokenChanged("glpat-123"))
        awaitSaved("gitlab_token", "glpat-123")
        awaitSaved("git_author_email", "ana@example.com")
        awaitSaved("git_remote_url", "/tmp/remote.git")

        val state = GitManagerViewModel().await("config loaded") { it.authorName.isNotEmpty() && it.remoteUrl.isNotEmpty() }
        assertEquals("Ana", state.authorName)
        assertEquals("ana@example.com", state.authorEmail)
        assertEquals("/tmp/remote.git", state.remoteUrl)
        assertEquals("glpat-123", state.gitLabToken)
    }

    @Test
    fun pickingARepositoryMakesItTheRemote() {
        val vm = GitManagerViewModel()
        vm.signIn(Event.OnStartGitHubLogin)
        vm.await("repos") { it.repositories.isNotEmpty() }
        vm.setEvent(Event.OnProviderChanged(GitProvider.GITHUB))
        vm.setEvent(Event.OnLoadRepositories)
        val repo = vm.await("reloaded") { !it.isLoadingRepos && it.repositories.size == 2 }.repositories[1]
        vm.setEvent(Event.OnSelectGitHubRepo(repo))
        assertEquals(repo.cloneUrl, vm.currentState.remoteUrl)
        assertEquals("✓ ana/playground seleccionado", vm.currentState.message)
    }

    @Test
    fun initOpensOrCreatesTheRepository() {
        val vm = openedVm(newProject())
        assertTrue(repoDir.resolve(".git").isDirectory)
        assertTrue(vm.currentState.commitLog.isEmpty())
        assertEquals(vm.currentState.currentBranch, Git.open(repoDir).use { it.repository.branch })
    }

    @Test
    fun commitWritesTheProjectFileAndRecordsTheCommit() {
        val project = newProject()
        val vm = openedVm(project)
        vm.setEvent(Event.OnAuthorNameChanged("Ana"))
        vm.commit("Primera versión")
        val state = vm.currentState
        assertEquals("", state.commitMessage)
        assertTrue(state.status.isClean)
        assertEquals("Ana", state.commitLog.single().authorName)
        assertEquals("Demo", projectFromYaml(repoDir.resolve("project.yaml").readText()).name)
        assertTrue(state.message!!.startsWith("✓ Commit "))
    }

    @Test
    fun commitWithoutMessageIsRefused() {
        val vm = openedVm(newProject())
        vm.setEvent(Event.OnCommit)
        val state = vm.await("error") { !it.isLoading && it.message != null }
        assertEquals("Escribe un mensaje de commit", state.message)
        assertTrue(state.commitLog.isEmpty())
    }

    @Test
    fun pushSendsTheCommitsToTheSignedInAccountsRepository() {
        val vm = openedVm(newProject())
        vm.signIn(Event.OnStartGitHubLogin)
        val repo = vm.await("repos") { it.repositories.isNotEmpty() }.repositories.first()
        vm.setEvent(Event.OnSelectGitHubRepo(repo))
        vm.commit("Para subir")
        vm.setEvent(Event.OnPush)
        assertEquals("✓ Push exitoso", vm.await("push") { it.message?.contains("Push") == true }.message)

        val bare = File(URI(repo.cloneUrl))
        val branch = vm.currentState.currentBranch
        val pushed = Git.open(bare).use { it.repository.resolve("refs/heads/$branch")?.name }
        assertEquals(vm.currentState.commitLog.first().hash, pushed)
    }

    @Test
    fun pushToALocalBareRepositoryNeedsNoAccount() {
        val bare = Files.createTempDirectory("zaltabex-bare").toFile()
        Git.init().setBare(true).setDirectory(bare).call().close()
        val vm = openedVm(newProject())
        vm.setEvent(Event.OnProviderChanged(GitProvider.OTHER))
        vm.setEvent(Event.OnRemoteUrlChanged(bare.absolutePath))
        vm.commit("Local")
        vm.setEvent(Event.OnPush)
        assertEquals("✓ Push exitoso", vm.await("push") { it.message?.contains("Push") == true }.message)
        assertEquals(vm.currentState.commitLog.first().hash,
            Git.open(bare).use { it.repository.resolve("refs/heads/${vm.currentState.currentBranch}")?.name })
        bare.deleteRecursively()
    }

    @Test
    fun pushWithoutRemoteIsRefused() {
        val vm = openedVm(newProject())
        vm.commit("Sin remoto")
        vm.setEvent(Event.OnPush)
        assertEquals("Selecciona un repositorio primero", vm.await("error") { it.message?.startsWith("Selecciona") == true }.message)
    }

    @Test
    fun createAndSwitchBranchesReloadsTheBranchesProject() {
        var project = newProject()
        val vm = openedVm(project)
        vm.commit("Base")
        val main = vm.currentState.currentBranch
        // As after a restart: the stored project carries a later time than the commit.
        project = project.copy(lastModified = project.lastModified + 1)
        vm.setEvent(Event.OnInit(repoDir.absolutePath, project))
        vm.setEvent(Event.OnNewBranchNameChanged("feature"))
        vm.setEvent(Event.OnCreateBranch)
        assertEquals("feature", vm.currentState.currentBranch)
        assertEquals(setOf(main, "feature"), vm.currentState.branches.map { it.name }.toSet())

        project.title().labelExposed = "Título de feature"
        vm.commit("Cambio en feature")
        vm.setEvent(Event.OnSwitchBranch(main))
        vm.await("switched") { it.currentBranch == main && !it.isLoading }
        vm.reloadProject(project)
        assertEquals("Title", project.title().labelExposed)
        assertEquals(listOf("Base"), vm.currentState.commitLog.map { it.message })

        vm.setEvent(Event.OnSwitchBranch("feature"))
        val back = vm.await("switched back") { it.currentBranch == "feature" && !it.isLoading || it.branchConflict != null }
        assertNull(back.branchConflict)
        assertEquals("Título de feature", vm.reloadProject(project).title().labelExposed)
    }

    @Test
    fun conflictingEditsOpenTheConflictAndOneScreenIsResolvedOurs() {
        var project = newProject()
        val vm = openedVm(project)
        vm.commit("Base")
        val main = vm.currentState.currentBranch
        vm.setEvent(Event.OnNewBranchNameChanged("feature"))
        vm.setEvent(Event.OnCreateBranch)
        project.title().labelExposed = "En feature"
        vm.commit("Feature")
        vm.setEvent(Event.OnSwitchBranch(main))
        vm.await("on main") { it.currentBranch == main && !it.isLoading }
        project = vm.reloadProject()

        project.title().labelExposed = "En main, sin commit"
        vm.setEvent(Event.OnInit(repoDir.absolutePath, project))
        vm.setEvent(Event.OnSwitchBranch("feature"))
        val conflict = vm.await("conflict diff") { it.branchConflict?.isLoadingDiff == false }.branchConflict!!
        assertEquals(listOf("project.yaml"), conflict.conflictingFiles)
        val screenDiff = conflict.semanticDiff!!.screenDiffs.single()
        assertEquals("En feature", conflict.theirProject!!.title().labelExposed)
        assertEquals("En main, sin commit", screenDiff.nodeDiffs.single().label)

        vm.setEvent(Event.OnResolveScreenConflict(screenDiff.id, DiffSide.OURS))
        assertTrue(vm.currentState.branchConflict!!.semanticDiff!!.allResolved)
        vm.setEvent(Event.OnApplyResolutions)
        val state = vm.await("resolved and switched") { it.currentBranch == "feature" && !it.isLoading && it.branchConflict == null }
        assertEquals("✓ Conflictos resueltos y cambiado a 'feature'", state.message)
        val mainLog = Git.open(repoDir).use { git -> git.log().add(git.repository.resolve(main)).call().map { it.shortMessage } }
        assertEquals("conflicto resuelto con feature", mainLog.first())
        val mainYaml = Git.open(repoDir).use { git ->
            org.eclipse.jgit.treewalk.TreeWalk.forPath(git.repository, "project.yaml", git.repository.parseCommit(git.repository.resolve(main)).tree)
                .let { String(git.repository.open(it.getObjectId(0)).bytes) }
        }
        assertEquals("En main, sin commit", projectFromYaml(mainYaml).title().labelExposed)
        assertEquals("En feature", vm.reloadProject().title().labelExposed)
    }

    private fun conflictOnMain(): Pair<GitManagerViewModel, String> {
        var project = newProject()
        val vm = openedVm(project)
        vm.commit("Base")
        val main = vm.currentState.currentBranch
        vm.setEvent(Event.OnNewBranchNameChanged("feature"))
        vm.setEvent(Event.OnCreateBranch)
        project.title().labelExposed = "En feature"
        vm.commit("Feature")
        vm.setEvent(Event.OnSwitchBranch(main))
        vm.await("on main") { it.currentBranch == main && !it.isLoading }
        project = vm.reloadProject()
        project.title().labelExposed = "Sin commit"
        vm.setEvent(Event.OnInit(repoDir.absolutePath, project))
        vm.setEvent(Event.OnSwitchBranch("feature"))
        vm.await("conflict") { it.branchConflict?.isLoadingDiff == false }
        return vm to main
    }

    @Test
    fun stashAndSwitchKeepsTheEditsInTheStash() {
        val (vm, _) = conflictOnMain()
        vm.setEvent(Event.OnStashAndSwitch(applyAfter = false))
        vm.await("switched") { it.currentBranch == "feature" && !it.isLoading }
        assertEquals("En feature", vm.reloadProject().title().labelExposed)
        val stashed = Git.open(repoDir).use { it.stashList().call().size }
        assertEquals(1, stashed)
    }

    @Test
    fun forceSwitchDiscardsTheEdits() {
        val (vm, _) = conflictOnMain()
        vm.setEvent(Event.OnForceSwitchBranch)
        vm.await("switched") { it.currentBranch == "feature" && !it.isLoading }
        assertEquals("En feature", vm.reloadProject().title().labelExposed)
        assertTrue(Git.open(repoDir).use { it.status().call().isClean })
    }

    @Test
    fun deletingAnUnmergedBranchAsksFirst() {
        val project = newProject()
        val vm = openedVm(project)
        vm.commit("Base")
        val main = vm.currentState.currentBranch
        vm.setEvent(Event.OnNewBranchNameChanged("idea"))
        vm.setEvent(Event.OnCreateBranch)
        project.title().labelExposed = "Idea"
        vm.commit("Idea")
        vm.setEvent(Event.OnSwitchBranch(main))
        vm.await("on main") { it.currentBranch == main && !it.isLoading }
        vm.reloadProject()

        vm.setEvent(Event.OnDeleteBranch("idea"))
        assertEquals("idea", vm.await("confirmation") { it.unmergedBranchToDelete != null }.unmergedBranchToDelete)
        assertTrue(vm.currentState.branches.any { it.name == "idea" })
        vm.setEvent(Event.OnForceDeleteBranch)
        val state = vm.await("deleted") { it.branches.none { b -> b.name == "idea" } }
        assertNull(state.unmergedBranchToDelete)
        assertEquals("✓ Rama 'idea' eliminada", state.message)
    }

    @Test
    fun restoringACommitGivesBackThatProject() {
        val project = newProject()
        val vm = openedVm(project)
        vm.commit("Uno")
        val first = vm.currentState.commitLog.single().hash
        project.name = "Demo 2"
        vm.commit("Dos")
        assertEquals(2, vm.currentState.commitLog.size)

        vm.setEvent(Event.OnRestoreToCommit(first))
        val restored = vm.reloadProject()
        assertEquals("Demo", restored.name)
        assertEquals(listOf("Uno"), vm.currentState.commitLog.map { it.message })
        assertNull(vm.currentState.restoredProjectYaml)
    }
}
