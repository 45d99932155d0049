/*
 * Checks ToolbarViewModel end to end against a real ProjectRepositoryImpl and a local HTTP server.
 * Each test sends events with setEvent, then waits with a timeout on the toolbar's state flow, on
 * the status bar effects gathered by statusesUntilDone, or on the project reloaded from the
 * repository. Toolbars are made through toolbar() so that the @AfterTest hook can cancel their
 * scopes. setUp must run TestEnv.start and set the JDK URL property before a test builds anything.
 * The lazy server starts on the first setUp and is stopped once, after every test in the class.
 */
package io.zaltabex.presentation.toolbar

import androidx.lifecycle.viewModelScope
import com.sun.net.httpserver.HttpServer
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.domain.model.project.issue.NavigatableDestination
import io.zaltabex.domain.model.settings.PathSetting
import io.zaltabex.platform.device.Device
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import io.zaltabex.platform.wrapper.JdkChecker
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarContract.Effect
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarContract.Event
import io.zaltabex.presentation.toolbar.viewmodel.ToolbarViewModel
import io.zaltabex.presentation.toolbar.viewmodel.model.PreviewAppParams
import io.zaltabex.stubserver.startStubServer
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import java.nio.file.Files
import java.util.UUID
import kotlin.test.AfterTest
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ToolbarViewModelTest {
    /**
     * The random UUID makes each email unique, and the id is built from it. JUnit makes a new
     * instance for each test, so each test gets an owner of its own and sees only its own
     * projects.
     */
    private fun newUser(name: String) = "$name-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = name, email = it) }

    private val owner = newUser("Tomas")
    /**
     * This is lazy, so the repository is first built inside a test, after setUp has run
     * TestEnv.start.
     */
    private val repository by lazy { ProjectRepositoryImpl(owner) }

    /**
     * Every toolbar made by toolbar() is recorded here, so stopPolling can reach it. A
     * ToolbarViewModel built directly would not be recorded.
     */
    private val viewModels = mutableListOf<ToolbarViewModel>()

    /** A toolbar as the editor makes it; its device polling stops after the test. */
    private fun toolbar(user: KMAuthUser, ownerId: String) = ToolbarViewModel(user, ownerId).also { viewModels += it }

    /**
     * Cancelling each viewModelScope ends every coroutine that toolbar launched in it, so none
     * keeps running into the next test.
     */
    @AfterTest
    fun stopPolling() = viewModels.forEach { it.viewModelScope.cancel() }

    @BeforeTest
    fun setUp() {
        TestEnv.start()
        // Reading server.address here starts the lazy server on the first setUp. The property then
        // points at a path on that server's port, and it is set before any toolbar in the test is
        // built.
        System.setProperty("zaltabex.jdk.url", "http://127.0.0.1:${server.address.port}/jdk/stand-in.tar.gz")
    }

    /**
     * Creates the project, then replaces its collaborator holder and saves it again, so roles are
     * in place before any toolbar loads it. With no arguments the collaborator list is empty.
     * runBlocking is used because the repository calls suspend.
     */
    private fun newProject(vararg collaborators: Collaborator): Project = runBlocking {
        repository.createProject("Tienda", "com.example.tienda").also {
            it.collaboratorHolder = CollaboratorHolder(collaborators.toList())
            repository.updateProject(it)
        }
    }

    /** The status bar states the toolbar reports, up to its first Success or Failure. */
    private fun ToolbarViewModel.statusesUntilDone(): List<StatusBarUiState> = runBlocking {
        val seen = mutableListOf<StatusBarUiState>()
        // If no Success or Failure status arrives within 20 seconds, the test fails with a
        // timeout.
        withTimeout(20_000) {
            // first stops at the first effect for which the lambda returns true. So seen holds
            // every status in order, up to and including the final one. Each effect is cast to
            // OnStatusBarUpdate, so this helper only fits stretches where the toolbar emits
            // nothing else.
            effect.first { effect ->
                val status = (effect as Effect.OnStatusBarUpdate).uiState
                seen += status
                status is StatusBarUiState.Success || status is StatusBarUiState.Failure
            }
        }
        seen
    }

    @Test
    fun runPreviewWithoutAJdkAsksForOneThenDownloadsItAndRunsTheApp() {
        val project = newProject()
        val vm = toolbar(owner, owner.id)
        // The test relies on this Java home path not existing, so that the toolbar holds the
        // request as pending instead of running it.
        val params = PreviewAppParams(PathSetting.FromLocal("/no/jdk/here"), project.id, Device.Desktop, listOf(Device.Desktop))

        vm.setEvent(Event.OnCheckPreviewApp(params))
        // Waits on the state flow until the request is parked as pending, then checks it is
        // exactly the one that was sent.
        val pending = runBlocking { withTimeout(10_000) { vm.state.first { it.pendingPreviewAppParams != null } } }
        assertEquals(params, pending.pendingPreviewAppParams)
        // Sends the same request with downloadJdk = true, as a confirmation, then clears the
        // pending request. The assertion after it reads currentState with no wait, so the reset
        // must apply at once.
        vm.setEvent(Event.OnRunPreviewApp(params, downloadJdk = true))
        vm.setEvent(Event.OnResetPendingPreviewRequest)
        assertNull(vm.currentState.pendingPreviewAppParams)

        // statuses.toString() is the failure message, so a failed run prints the whole sequence of
        // statuses.
        val statuses = vm.statusesUntilDone()
        val done = assertIs<StatusBarUiState.Success>(statuses.last(), statuses.toString())
        assertTrue("Tienda runs on Desktop" in done.message, done.message)
        // Besides the final Success, a Loading status with exactly this message must have appeared
        // on the way.
        assertTrue(statuses.any { it is StatusBarUiState.Loading && it.message == "Generating the code" })
        // The downloaded JDK is kept as the Java home for the next runs.
        val javaHome = runBlocking { withTimeout(10_000) { vm.state.first { it.javaHomePath is PathSetting.FromLocal && it.javaHomePath != params.javaHomePath } } }
        // The stored Java home must differ from the missing path in the request and must pass
        // JdkChecker.
        assertTrue(JdkChecker.isValidJavaHome(javaHome.javaHomePath!!.path()))
    }

    @Test
    fun devicesComeFromTheToolchainAndAnUnknownNamePicksTheFirst() {
        val vm = toolbar(owner, owner.id)

        // Waits until the device list is exactly [Desktop]; Desktop is also expected to be
        // selected by then.
        val state = runBlocking { withTimeout(10_000) { vm.state.first { it.availableDevices == listOf(Device.Desktop) } } }
        assertEquals(Device.Desktop, state.selectedDevice)
        // "iPhone 15" is not in the available list, so the selection stays on the first device.
        // This is read from currentState right away.
        vm.setEvent(Event.OnSelectedDeviceNameChanged("iPhone 15"))
        assertEquals(Device.Desktop, vm.currentState.selectedDevice)
    }

    @Test
    fun downloadCodeWritesTheProjectIntoTheCodeFolder() {
        val codeDir = Files.createTempDirectory("code").toFile()
        // The property is set before the toolbar exists. The finally block clears it, so later
        // tests do not write into this temporary folder.
        System.setProperty("zaltabex.code.dir", codeDir.path)
        try {
            val project = newProject()
            val vm = toolbar(owner, owner.id)
            vm.setEvent(Event.OnDownloadCode(project.id))

            val statuses = vm.statusesUntilDone()
            val done = assertIs<StatusBarUiState.Success>(statuses.last(), statuses.toString())
            // The code lands in a folder named after the project, and the success message quotes
            // that folder's path.
            assertTrue(codeDir.resolve("Tienda").isDirectory)
            assertTrue(codeDir.resolve("Tienda").path in done.message)
        } finally {
            System.clearProperty("zaltabex.code.dir")
        }
    }

    @Test
    fun aViewerMayNeitherRunNorDownload() {
        val viewer = newUser("Vico")
        // The viewer is an accepted collaborator with the Viewer role, added before the toolbar is
        // built.
        val project = newProject(Collaborator(email = viewer.email!!, role = CollaboratorRole.Viewer, status = CollaboratorStatus.Accepted))
        // The toolbar runs as the viewer but with the owner's id, so it works on the owner's
        // project.
        val vm = toolbar(viewer, owner.id)

        vm.setEvent(Event.OnDownloadCode(project.id))
        // Each statusesUntilDone call reads a fresh run of statuses. The final Failure must match
        // this exact message.
        assertEquals(StatusBarUiState.Failure("You have read-only access to this project"), vm.statusesUntilDone().last())
        // No JDK prompt is expected here: the read-only Failure ends the run.
        vm.setEvent(Event.OnRunPreviewApp(PreviewAppParams(PathSetting.FromLocal("/jdk"), project.id, Device.Desktop, listOf(Device.Desktop))))
        assertEquals(StatusBarUiState.Failure("You have read-only access to this project"), vm.statusesUntilDone().last())
    }

    @Test
    fun jumpingToAnIssueStoresWhereToOpenOnTheEditedProjectAndSavesIt() {
        val project = newProject()
        // This object is loaded before the toolbar exists. The assertion after the event expects
        // the toolbar's change on this same object, not only in storage.
        val open = runBlocking { repository.loadProject(project.id) }
        val vm = toolbar(owner, owner.id)
        // Waits until the toolbar edits this project, so the event below applies to it.
        runBlocking { withTimeout(10_000) { vm.state.first { it.editingProject.id == project.id } } }

        vm.setEvent(Event.OnSetPendingFocuses(NavigatableDestination.ApiEditor, DestinationContext.ApiEditorScreen("api-1")))
        // The open project itself carries it, for the editor that opens next.
        assertEquals(NavigatableDestination.ApiEditor, open.screenHolder.pendingDestination)
        // The save happens after setEvent returns, so this reloads every 20 ms until the context
        // is stored. The 10 second timeout bounds the wait.
        val saved = runBlocking {
            withTimeout(10_000) {
                var saved = repository.loadProject(project.id)
                while (saved.screenHolder.pendingDestinationContext == null) {
                    delay(20)
                    saved = repository.loadProject(project.id)
                }
                saved
            }
        }
        assertEquals(DestinationContext.ApiEditorScreen("api-1"), saved.screenHolder.pendingDestinationContext)
        // The context is compared exactly; the destination is only checked as set.
        assertNotNull(saved.screenHolder.pendingDestination)
    }

    companion object {
        /**
         * One lazy server is shared by every test in the class; its first access is in setUp.
         */
        private val server: HttpServer by lazy { startStubServer() }

        @JvmStatic
        @AfterClass
        fun stopServer() = server.stop(0)
    }
}
