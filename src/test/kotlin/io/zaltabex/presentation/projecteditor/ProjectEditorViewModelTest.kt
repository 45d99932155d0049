/*
 * Checks ProjectEditorViewModel against projects saved through the repository. It covers the role
 * worked out for the signed-in user, the session entry written to the activity log, which edit
 * events are dropped or applied, the AI chat toggle, and a failed load. Each test saves a project
 * as a fresh owner, optionally with one accepted collaborator, and builds the view model from the
 * user, the project id and the owner's id. It then blocks until the state stops loading before
 * sending events through setEvent and reading currentState.
 */
package io.zaltabex.presentation.projecteditor

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.DataTypeHolder
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorContract
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorContract.Event
import io.zaltabex.presentation.projecteditor.viewmodel.ProjectEditorViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertSame
import kotlin.test.assertTrue

class ProjectEditorViewModelTest {
    private fun newUser(name: String) = "$name-${UUID.randomUUID()}@example.com".let { KMAuthUser(id = "google:$it", name = name, email = it) }

    private val owner = newUser("Olga")
    /**
     * Lazy, so the repository is built on first use inside a test body, after setUp has run
     * TestEnv.start.
     */
    private val ownerRepository by lazy { ProjectRepositoryImpl(owner) }

    @BeforeTest
    fun setUp() = TestEnv.start()

    /**
     * Blocks until the first state whose isLoading is false and fails after ten seconds; the
     * assertions read this returned state, while the effects of later events are checked through
     * currentState.
     */
    private fun ProjectEditorViewModel.loaded(): ProjectEditorContract.State = runBlocking {
        withTimeout(10_000) { state.first { !it.isLoading } }
    }

    /** A project of [owner] with [collaborators], saved in the store. */
    private fun savedProject(vararg collaborators: Collaborator): Project = runBlocking {
        // The given collaborators replace the holder before updateProject stores the project; with
        // no arguments the stored holder is empty.
        ownerRepository.createProject("Tienda", "com.example.tienda").also {
            it.collaboratorHolder = CollaboratorHolder(collaborators.toList())
            ownerRepository.updateProject(it)
        }
    }

    @Test
    fun opensTheUsersOwnProjectAsOwnerAndLogsTheSession() {
        val project = savedProject()
        // The owner opens their own project, so the user's id and the owner id passed here are the
        // same.
        val vm = ProjectEditorViewModel(owner, project.id, owner.id)

        val state = vm.loaded()
        assertEquals(project.id, state.project.id)
        assertEquals("Tienda", state.project.name)
        assertEquals(CollaboratorRole.Owner, state.currentUserRole)
        // The session entry may appear after the load completes, so the log is polled every 20 ms
        // until it is non-empty, for up to ten seconds.
        val log = runBlocking {
            withTimeout(10_000) {
                var entries = ownerRepository.loadActivityLog(owner.id, project.id)
                while (entries.isEmpty()) {
                    delay(20)
                    entries = ownerRepository.loadActivityLog(owner.id, project.id)
                }
                entries
            }
        }
        // Exactly one entry is expected, with the session category and description, written under
        // the owner's email.
        assertEquals(listOf("Sesión" to "Inició sesión"), log.map { it.category to it.description })
        assertEquals(owner.email, log.single().userEmail)
    }

    @Test
    fun aSharedProjectGetsTheCollaboratorsRoleAndAViewersEditsAreDropped() {
        val viewer = newUser("Vera")
        val project = savedProject(Collaborator(email = viewer.email!!, role = CollaboratorRole.Viewer, status = CollaboratorStatus.Accepted))
        // The viewer opens the owner's project, and the role comes from the collaborator entry
        // that matches the viewer's email.
        val vm = ProjectEditorViewModel(viewer, project.id, owner.id)

        val state = vm.loaded()
        assertEquals(CollaboratorRole.Viewer, state.currentUserRole)
        // A viewer's rename and AI-added screens are both dropped: the name stays "Tienda" and the
        // screen count stays as loaded.
        vm.setEvent(Event.OnUpdateProject(state.project.copy(name = "Cambiado")))
        assertEquals("Tienda", vm.currentState.project.name)
        val screens = state.project.screenHolder.screens.size
        vm.setEvent(Event.OnAddScreensFromAi(listOf(Screen(name = "DeIa"))))
        assertEquals(screens, vm.currentState.project.screenHolder.screens.size)
    }

    @Test
    fun anEditorsPushedEditsAreCopiedIntoTheOpenProject() {
        val editor = newUser("Eli")
        val project = savedProject(Collaborator(email = editor.email!!, role = CollaboratorRole.Editor, status = CollaboratorStatus.Accepted))
        val vm = ProjectEditorViewModel(editor, project.id, owner.id)
        val open = vm.loaded().project

        // What an editor screen pushes back: another object with the edited contents.
        val edited = Project(name = "Tienda 2", dataTypeHolder = DataTypeHolder(mutableListOf(DataType(className = "User"))))
        edited.screenHolder.screens.add(Screen(name = "Perfil"))
        vm.setEvent(Event.OnUpdateProject(edited))

        // Same object as before: every editor holding it sees the new contents.
        assertSame(open, vm.currentState.project)
        assertEquals("Tienda 2", open.name)
        // "Home" is the screen that the created project starts with, and "Perfil" comes from
        // edited.
        assertEquals(listOf("Home", "Perfil"), open.screenHolder.screens.map { it.name })
        assertEquals(listOf("User"), open.dataTypeHolder.dataTypes.map { it.className })
        assertEquals(project.id, open.id)
    }

    @Test
    fun togglesTheAiChat() {
        val project = savedProject()
        val vm = ProjectEditorViewModel(owner, project.id, owner.id)
        vm.loaded()

        // Each toggle flips the flag, so two toggles bring it back to false.
        vm.setEvent(Event.OnToggleShowAiChatDialog)
        assertTrue(vm.currentState.showAiChatDialog)
        vm.setEvent(Event.OnToggleShowAiChatDialog)
        assertFalse(vm.currentState.showAiChatDialog)
    }

    @Test
    fun aProjectThatCanNotBeLoadedLeavesTheEditorWithoutARole() {
        // No stored project has this id, so loading ends with an exception set and no role
        // assigned.
        val vm = ProjectEditorViewModel(owner, "no-such-project", owner.id)

        val state = vm.loaded()
        assertNotNull(state.exception)
        assertEquals(null, state.currentUserRole)
    }
}
