/*
 * Checks TopScreenViewModel, the screen that lists, creates, opens and deletes projects and
 * handles invitations. Tests seed data straight through ProjectRepositoryImpl, build a view model
 * for a user, send events and block on its state flow until a predicate holds. A second repository
 * or view model for the same user shows what survives a new session. The sharing tests create a
 * project under another new user and write an invitation for the invitee's email. They then follow
 * it through accept, decline and deletion by the owner.
 */
package io.zaltabex.presentation.top

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.presentation.top.viewmodel.TopScreenContract.Event
import io.zaltabex.presentation.top.viewmodel.TopScreenContract.State
import io.zaltabex.presentation.top.viewmodel.TopScreenViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue

class TopScreenViewModelTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    private fun newUser(name: String): KMAuthUser {
        // A random UUID in each email keeps every user, and the "google:" id built from it,
        // unique. So each test sees only its own projects and invitations.
        val email = "$name-${UUID.randomUUID()}@example.com"
        return KMAuthUser(id = "google:$email", name = name, email = email)
    }

    /**
     * state.first checks the current value before waiting for new ones, so a state that already
     * matches returns at once. After 5 seconds the test fails with a timeout.
     */
    private fun TopScreenViewModel.awaitState(predicate: (State) -> Boolean): State =
        runBlocking { withTimeout(5_000) { state.first(predicate) } }

    @Test
    fun ownProjectsAreListedAfterARestart() {
        val user = newUser("ana")
        val repository = ProjectRepositoryImpl(user)
        // The projects exist before the view model is built, so the list can only come from
        // storage.
        runBlocking {
            repository.createProject("Tienda", "com.example.shop")
            repository.createProject("Blog", "com.example.blog")
        }
        // Compared as sets because the order of the list is not checked.
        val state = TopScreenViewModel(user).awaitState { !it.isLoading }
        assertEquals(setOf("Tienda", "Blog"), state.projects.map { it.name }.toSet())
    }

    @Test
    fun createdProjectIsOpenedAndStored() {
        val user = newUser("ana")
        val vm = TopScreenViewModel(user)
        vm.setEvent(Event.OnCreateProject("Notas", "com.example.notes"))
        val created = vm.awaitState { it.selectedProject != null }.selectedProject!!
        // The project belongs to the creating user, and the stored id list holds only it, since
        // this user is new.
        assertEquals(user.id, created.ownerId)
        assertEquals(listOf(created.id), runBlocking { ProjectRepositoryImpl(user).loadProjectIdList() })
    }

    @Test
    fun projectCreatedWithScreensKeepsOnlyThoseScreens() {
        val user = newUser("ana")
        val vm = TopScreenViewModel(user)
        // The template's name is not checked. Only the given screens, in the given order, must end
        // up in the created project.
        val template = Project(name = "Plantilla")
        vm.setEvent(Event.OnCreateProjectWithScreens(template, listOf(Screen(name = "Login"), Screen(name = "Perfil"))))
        val created = vm.awaitState { it.selectedProject != null }.selectedProject!!
        assertEquals(listOf("Login", "Perfil"), created.screenHolder.screens.map { it.name })
        assertEquals(user.id, created.ownerId)
        // Reloads from a new repository to check that the stored copy kept only those screens as
        // well.
        val stored = runBlocking { ProjectRepositoryImpl(user).loadProject(created.id) }
        assertEquals(listOf("Login", "Perfil"), stored.screenHolder.screens.map { it.name })
    }

    @Test
    fun leavingANewProjectShowsItInTheGrid() {
        val vm = TopScreenViewModel(newUser("ana"))
        // Lets the first load finish before the create, so the grid checked below is the one
        // filled after the project exists.
        vm.awaitState { !it.isLoading }
        vm.setEvent(Event.OnCreateProject("Abierto", "com.example.open"))
        val project = vm.awaitState { it.selectedProject != null }.selectedProject!!
        vm.setEvent(Event.OnNavigateBackToProjects)
        // Going back clears the selection at once. The grid is then waited for and must hold only
        // the new project.
        assertNull(vm.state.value.selectedProject)
        assertEquals(listOf(project.id), vm.awaitState { it.projects.isNotEmpty() }.projects.map { it.id })
    }

    @Test
    fun deletedProjectLeavesTheList() {
        val user = newUser("ana")
        val (kept, deleted) = runBlocking {
            // Two repositories for the same user write into the same list; the Pair is split into
            // the kept and the deleted project.
            ProjectRepositoryImpl(user).createProject("Queda", "com.a.b") to ProjectRepositoryImpl(user).createProject("Se va", "com.a.c")
        }
        val vm = TopScreenViewModel(user)
        // Waits until both projects are listed, so the delete works on a loaded list.
        vm.awaitState { it.projects.size == 2 }
        vm.setEvent(Event.OnDeleteProject(deleted.id))
        assertEquals(listOf(kept.id), vm.awaitState { it.projects.size == 1 }.projects.map { it.id })
    }

    /** The owner shares a project with [invitee]; returns the project. */
    private fun share(invitee: KMAuthUser): Project = runBlocking {
        // Each call makes a new owner, so every shared project has an owner of its own.
        val owner = newUser("olga")
        val repository = ProjectRepositoryImpl(owner)
        val project = repository.createProject("Compartido", "com.example.shared")
        // The invitation is filed under the invitee's email and carries the owner's id and the
        // project's id.
        repository.writeInvitation(invitee.email!!, InvitationRef(owner.id, project.id, "Olga", project.name, "Editor", 1L))
        project
    }

    @Test
    fun pendingInvitationsAreListed() {
        val invitee = newUser("bea")
        val project = share(invitee)
        val state = TopScreenViewModel(invitee).awaitState { it.pendingInvitations.isNotEmpty() }
        assertEquals(project.id, state.pendingInvitations.single().projectId)
        // An invitation that has not been answered does not yet make the project shared.
        assertTrue(state.sharedProjects.isEmpty())
    }

    @Test
    fun acceptedInvitationBecomesASharedProject() {
        val invitee = newUser("bea")
        val project = share(invitee)
        val vm = TopScreenViewModel(invitee)
        // The invitation accepted is the one the view model itself listed.
        vm.setEvent(Event.OnAcceptInvitation(vm.awaitState { it.pendingInvitations.isNotEmpty() }.pendingInvitations.single()))
        val state = vm.awaitState { it.sharedProjects.isNotEmpty() }
        assertEquals(project.id, state.sharedProjects.single().id)
        assertTrue(state.pendingInvitations.isEmpty())
        // A new session of the invitee finds the shared project and no invitation.
        val again = TopScreenViewModel(invitee).awaitState { it.sharedProjects.isNotEmpty() }
        assertTrue(again.pendingInvitations.isEmpty())
    }

    @Test
    fun declinedInvitationIsGoneAndNothingIsShared() {
        val invitee = newUser("bea")
        share(invitee)
        val vm = TopScreenViewModel(invitee)
        vm.setEvent(Event.OnDeclineInvitation(vm.awaitState { it.pendingInvitations.isNotEmpty() }.pendingInvitations.single()))
        // Waits for the decline to apply; then a new session, once loaded, must show neither the
        // invitation nor a shared project.
        vm.awaitState { it.pendingInvitations.isEmpty() }
        val again = TopScreenViewModel(invitee).awaitState { !it.isLoading }
        assertTrue(again.pendingInvitations.isEmpty())
        assertTrue(again.sharedProjects.isEmpty())
    }

    @Test
    fun sharedProjectDeletedByItsOwnerIsDropped() {
        val invitee = newUser("bea")
        val project = share(invitee)
        runBlocking {
            // Acceptance goes straight through the invitee's repository. The owner then deletes
            // the project through a repository built from the owner's id alone.
            ProjectRepositoryImpl(invitee).acceptInvitation(invitee.id, invitee.email!!, project.ownerId, project.id)
            ProjectRepositoryImpl(KMAuthUser(id = project.ownerId)).deleteProject(project.id)
        }
        // Only the invitee's new session is checked; after loading, it must not list the deleted
        // project.
        val state = TopScreenViewModel(invitee).awaitState { !it.isLoading }
        assertTrue(state.sharedProjects.isEmpty())
    }
}
