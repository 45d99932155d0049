/*
 * Covers project sharing through view models and ProjectRepositoryImpl without any UI. The tests
 * cover inviting, accepting from the invitee's dashboard, role changes, removal, owner-only rules,
 * role lookup, the activity log, and presence when realtime sync isn't configured. Each test
 * creates users with random emails, stores a project, drives a view model with setEvent, and
 * blocks on its StateFlow until a predicate holds, for at most five seconds. Results are checked
 * both in view model state and in what stored and log read back for the project's ownerId. That
 * way both the in-memory and the persisted effects are covered.
 */
package io.zaltabex.collaboration

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.TestEnv
import io.zaltabex.data.project.repository.ProjectRepositoryImpl
import io.zaltabex.domain.Resource
import io.zaltabex.domain.contentsync.model.ContentChangeBroadcastRequest
import io.zaltabex.domain.contentsync.model.ContentChangeEvent
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorHolder
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.CollaboratorStatus
import io.zaltabex.domain.model.project.collaboration.roleOf
import io.zaltabex.domain.presence.model.CursorBroadcastRequest
import io.zaltabex.domain.presence.usecases.PresenceUseCases
import io.zaltabex.platform.appDataDir
import io.zaltabex.presentation.activitylog.viewmodel.ActivityLogContract
import io.zaltabex.presentation.activitylog.viewmodel.ActivityLogViewModel
import io.zaltabex.presentation.collaboration.viewmodel.CollaborationContract.Event
import io.zaltabex.presentation.collaboration.viewmodel.CollaborationContract.State
import io.zaltabex.presentation.collaboration.viewmodel.CollaborationViewModel
import io.zaltabex.presentation.top.viewmodel.TopScreenContract
import io.zaltabex.presentation.top.viewmodel.TopScreenViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import java.net.URLEncoder
import java.util.UUID
import kotlin.test.BeforeTest
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class CollaborationTest {
    @BeforeTest
    fun setUp() = TestEnv.start()

    /**
     * The UUID in the email keeps users, and so their stored projects and logs, apart between
     * tests and runs.
     */
    private fun newUser(name: String): KMAuthUser {
        val email = "$name-${UUID.randomUUID()}@example.com"
        return KMAuthUser(id = "google:$email", name = name, email = email)
    }

    /**
     * first suspends until an emitted value matches. A StateFlow hands its current value to a new
     * collector, so a state that already matches returns at once.
     */
    private fun <S> kotlinx.coroutines.flow.StateFlow<S>.await(predicate: (S) -> Boolean): S =
        runBlocking { withTimeout(5_000) { first(predicate) } }

    private fun CollaborationViewModel.await(predicate: (State) -> Boolean) = state.await(predicate)

    private fun createProject(owner: KMAuthUser, name: String = "Tienda"): Project =
        runBlocking { ProjectRepositoryImpl(owner).createProject(name, "com.example.shop") }

    /**
     * The repository is built for a user made only from the project's ownerId, so the owner's
     * stored copy is read whichever user the test acted as.
     */
    private fun stored(project: Project): Project =
        runBlocking { ProjectRepositoryImpl(KMAuthUser(id = project.ownerId)).loadProject(project.id) }

    private fun log(project: Project) =
        runBlocking { ProjectRepositoryImpl(KMAuthUser(id = project.ownerId)).loadActivityLog(project.ownerId, project.id) }

    /** The owner invites [invitee] through the collaboration screen's view model. */
    private fun invite(vm: CollaborationViewModel, invitee: KMAuthUser, role: CollaboratorRole) {
        vm.setEvent(Event.OnInviteEmailChanged(invitee.email!!))
        vm.setEvent(Event.OnInviteRoleChanged(role))
        vm.setEvent(Event.OnInvite)
        // Waiting on isInviting alone could return before the invite starts, so the emptied email
        // field is also required.
        vm.await { !it.isInviting && it.inviteEmail.isEmpty() }
    }

    @Test
    fun ownerSeesThemselfAndTheCollaborators() {
        val owner = newUser("olga")
        val project = createProject(owner)
        // The collaborator list is set only on this in-memory project, and the assertions show the
        // view model builds its state from it.
        project.collaboratorHolder = CollaboratorHolder(listOf(Collaborator(email = "bea@example.com", role = CollaboratorRole.Viewer)))
        val state = CollaborationViewModel(owner, project).state.value
        assertEquals(owner.email, state.ownerEmail)
        // The expected owner name is the name given to newUser, not something taken from the
        // email.
        assertEquals("olga", state.ownerName)
        assertTrue(state.isCurrentUserOwner)
        assertEquals(listOf("bea@example.com"), state.collaborators.map { it.email })
    }

    @Test
    fun collaboratorSeesTheOwnerNotThemselfAndNoOwnerControls() {
        val owner = newUser("olga")
        val editor = newUser("bea")
        val project = createProject(owner)
        project.collaboratorHolder = CollaboratorHolder(listOf(Collaborator(email = editor.email!!, role = CollaboratorRole.Editor)))
        val state = CollaborationViewModel(editor, project).state.value
        assertFalse(state.isCurrentUserOwner)
        assertEquals("olga", state.ownerName)
        // A collaborator gets the owner's name but sees an empty owner email.
        assertEquals("", state.ownerEmail)
    }

    @Test
    fun invitedProjectReachesTheInviteesDashboardAndIsSharedOnAccept() {
        val owner = newUser("olga")
        val invitee = newUser("bea")
        val project = createProject(owner)
        val vm = CollaborationViewModel(owner, project)
        invite(vm, invitee, CollaboratorRole.Editor)

        // A fresh invite is Pending, both in state and, below, in the repository.
        val pending = vm.state.value.collaborators.single()
        assertEquals(invitee.email, pending.email)
        assertEquals(CollaboratorStatus.Pending, pending.status)
        assertEquals(invitee.email, stored(project).collaboratorHolder.collaborators.single().email)

        val dashboard = TopScreenViewModel(invitee)
        // A separate TopScreenViewModel for the invitee must find the pending invitation on its
        // own. The role arrives as the text "Editor".
        val invitation = dashboard.state.await { it.pendingInvitations.isNotEmpty() }.pendingInvitations.single()
        assertEquals(project.id, invitation.projectId)
        assertEquals(owner.id, invitation.ownerId)
        assertEquals("Editor", invitation.role)

        dashboard.setEvent(TopScreenContract.Event.OnAcceptInvitation(invitation))
        // Accepting moves the project into sharedProjects, and the stored collaborator switches to
        // Accepted.
        val shared = dashboard.state.await { it.sharedProjects.isNotEmpty() }.sharedProjects.single()
        assertEquals(project.id, shared.id)
        assertEquals(CollaboratorRole.Editor, shared.roleOf(invitee.id, invitee.email))
        assertEquals(CollaboratorStatus.Accepted, stored(project).collaboratorHolder.collaborators.single().status)
        // The owner's next save of the copy she has open keeps the acceptance.
        runBlocking { ProjectRepositoryImpl(owner).updateProject(project) }
        assertEquals(CollaboratorStatus.Accepted, stored(project).collaboratorHolder.collaborators.single().status)
        // The invite is logged under the owner's email with the Spanish description and the role
        // label "Editor".
        assertTrue(log(project).any { it.description == "Invitó a ${invitee.email} como Editor" && it.userEmail == owner.email })
    }

    @Test
    fun invitationsThatBreakTheRulesAreRefused() {
        val owner = newUser("olga")
        val editor = newUser("bea")
        val project = createProject(owner)
        val vm = CollaborationViewModel(owner, project)
        invite(vm, editor, CollaboratorRole.Editor)

        // Only the email is set before OnInvite, so the role stays whatever was last chosen. The
        // helper returns the error present once inviting stops.
        fun refused(vm: CollaborationViewModel, email: String): String? {
            vm.setEvent(Event.OnInviteEmailChanged(email))
            vm.setEvent(Event.OnInvite)
            return vm.await { !it.isInviting && it.error != null }.error
        }
        assertEquals("Enter a valid email address", refused(vm, "no-at-sign"))
        // The uppercased email is refused as a duplicate, so existing access is matched ignoring
        // case. The message repeats the email as typed.
        assertEquals("${editor.email!!.uppercase()} already has access", refused(vm, editor.email!!.uppercase()))
        // Spaces around the owner's own email don't get past the owner check.
        assertEquals("You are already the owner", refused(vm, " ${owner.email} "))
        // A collaborator can't invite, even through the use case.
        val byEditor = CollaborationViewModel(editor, project)
        // The same helper is run with a view model whose current user is the editor.
        assertEquals("Only the project owner can invite collaborators", refused(byEditor, "carla@example.com"))
        // Only the first successful invite was stored. None of the refused attempts added a
        // collaborator.
        assertEquals(1, stored(project).collaboratorHolder.collaborators.size)
    }

    @Test
    fun changedRoleIsStoredAndAViewerReopensReadOnly() {
        val owner = newUser("olga")
        val invitee = newUser("bea")
        val project = createProject(owner)
        val vm = CollaborationViewModel(owner, project)
        invite(vm, invitee, CollaboratorRole.Editor)
        // Role changes and removal address a collaborator by its id, not its email.
        val id = vm.state.value.collaborators.single().id

        vm.setEvent(Event.OnRoleChanged(id, CollaboratorRole.Viewer))
        vm.await { it.collaborators.single().role == CollaboratorRole.Viewer }

        // Acceptance goes straight through the repository, and the Viewer role set before it must
        // survive.
        runBlocking { ProjectRepositoryImpl(invitee).acceptInvitation(invitee.id, invitee.email!!, owner.id, project.id) }
        val reopened = TopScreenViewModel(invitee).state.await { it.sharedProjects.isNotEmpty() }.sharedProjects.single()
        assertEquals(CollaboratorRole.Viewer, reopened.roleOf(invitee.id, invitee.email))
        // Viewer is logged with the label "Lector".
        assertTrue(log(project).any { it.description == "Cambió el rol de ${invitee.email} a Lector" })
    }

    @Test
    fun removedCollaboratorLosesAccess() {
        val owner = newUser("olga")
        val invitee = newUser("bea")
        val project = createProject(owner)
        val vm = CollaborationViewModel(owner, project)
        invite(vm, invitee, CollaboratorRole.Editor)

        vm.setEvent(Event.OnRemove(vm.state.value.collaborators.single().id))
        vm.await { it.collaborators.isEmpty() }
        assertTrue(stored(project).collaboratorHolder.collaborators.isEmpty())
        // After removal, roleOf still answers Viewer for the invitee. Viewer is the answer for
        // anyone who is neither the owner nor a listed collaborator, as
        // roleIsFoundByOwnerIdOrCollaboratorEmail also shows.
        assertEquals(CollaboratorRole.Viewer, stored(project).roleOf(invitee.id, invitee.email))
        assertTrue(log(project).any { it.description == "Removió a ${invitee.email}" })
    }

    @Test
    fun onlyTheOwnerChangesRolesOrRemoves() {
        val owner = newUser("olga")
        val editor = newUser("bea")
        val project = createProject(owner)
        project.collaboratorHolder = CollaboratorHolder(listOf(Collaborator(email = editor.email!!, role = CollaboratorRole.Editor)))
        val vm = CollaborationViewModel(editor, project)
        val id = project.collaboratorHolder.collaborators.single().id
        vm.setEvent(Event.OnRoleChanged(id, CollaboratorRole.Viewer))
        assertEquals("Only the project owner can change collaborator roles", vm.await { it.error != null }.error)
        vm.setEvent(Event.OnRemove(id))
        // This matches on "remove" because the earlier role-change error may still be in state and
        // would satisfy error != null at once.
        assertEquals("Only the project owner can remove collaborators", vm.await { it.error?.contains("remove") == true }.error)
        // Both refused edits leave the in-memory collaborator as Editor.
        assertEquals(CollaboratorRole.Editor, project.collaboratorHolder.collaborators.single().role)
    }

    @Test
    fun roleIsFoundByOwnerIdOrCollaboratorEmail() {
        // Built in memory only; roleOf needs no repository.
        val project = Project(ownerId = "google:olga@example.com")
        project.collaboratorHolder = CollaboratorHolder(listOf(Collaborator(email = "Bea@Example.com", role = CollaboratorRole.Editor)))
        // The owner is recognised by user id.
        assertEquals(CollaboratorRole.Owner, roleOf(project, "google:olga@example.com", "olga@example.com"))
        // The collaborator was added with mixed-case email, so the lookup ignores case.
        assertEquals(CollaboratorRole.Editor, project.roleOf("google:bea@example.com", "bea@example.com"))
        assertEquals(CollaboratorRole.Viewer, project.roleOf("google:x@example.com", "x@example.com"))
        // A project with the default ownerId and a null user id and email still yields Owner.
        assertEquals(CollaboratorRole.Owner, Project().roleOf(null, null))
    }

    private fun ActivityLogViewModel.await(predicate: (ActivityLogContract.State) -> Boolean) = state.await(predicate)

    @Test
    fun activityLogListsTheEntriesNewestFirst() {
        val owner = newUser("olga")
        val project = createProject(owner)
        val vm = CollaborationViewModel(owner, project)
        val first = newUser("bea")
        val second = newUser("carla")
        invite(vm, first, CollaboratorRole.Editor)
        // The short sleep gives the two log entries different timestamps, so newest-first order is
        // well defined.
        Thread.sleep(5)
        invite(vm, second, CollaboratorRole.Viewer)

        val state = ActivityLogViewModel(owner, project).await { !it.isLoading }
        assertNull(state.exception)
        // Newest first means the second invite is listed before the first.
        assertEquals(
            listOf("Invitó a ${second.email} como Lector", "Invitó a ${first.email} como Editor"),
            state.entries.map { it.description },
        )
    }

    @Test
    fun clearedActivityLogIsEmptyAfterReopening() {
        val owner = newUser("olga")
        val project = createProject(owner)
        invite(CollaborationViewModel(owner, project), newUser("bea"), CollaboratorRole.Editor)
        val vm = ActivityLogViewModel(owner, project)
        vm.await { it.entries.isNotEmpty() }

        vm.setEvent(ActivityLogContract.Event.OnClearLog)
        vm.await { !it.isClearing && it.entries.isEmpty() }
        // A new view model loads from storage again, so an empty list here shows the clear was
        // persisted.
        assertTrue(ActivityLogViewModel(owner, project).await { !it.isLoading }.entries.isEmpty())
    }

    @Test
    fun failedClearKeepsTheEntries() {
        val owner = newUser("olga")
        val project = createProject(owner)
        invite(CollaborationViewModel(owner, project), newUser("bea"), CollaboratorRole.Editor)
        val vm = ActivityLogViewModel(owner, project)
        vm.await { it.entries.isNotEmpty() }
        // A folder with content where the log file was can't be deleted.
        val file = appDataDir.resolve("store/users/${URLEncoder.encode(owner.id, Charsets.UTF_8)}/activity/${project.id}.json")
        // The assertion also confirms the log file existed at that path.
        assertTrue(file.delete())
        file.resolve("x").apply { parentFile.mkdirs() }.writeText("x")

        vm.setEvent(ActivityLogContract.Event.OnClearLog)
        // The failed clear shows up as exception, and the one loaded entry stays in state.
        val state = vm.await { !it.isClearing }
        assertNotNull(state.exception)
        assertEquals(1, state.entries.size)
    }

    @Test
    fun presenceFallsBackToNoOpWhenSupabaseIsNotConfigured() = runBlocking {
        val user = newUser("olga")
        // Koin builds PresenceUseCases with the user as a parameter. With no Supabase settings,
        // every call below must succeed without doing anything.
        val presence = GlobalContext.get().get<PresenceUseCases> { parametersOf(user) }
        // toList only returns if the flow completes. The cursor flow emits a single empty list and
        // ends.
        assertEquals(listOf(emptyList()), presence.observeRemoteCursors("p1", "s1").toList())
        assertTrue(presence.broadcastCursorPosition(CursorBroadcastRequest("p1", "s1", 10f, 20f)).first() is Resource.Success)
        val change = ContentChangeEvent.NodeDeleted(senderId = user.id, canvasEditableId = "s1", updatedAtMillis = 1L, nodeId = "n1")
        assertTrue(presence.broadcastContentChange(ContentChangeBroadcastRequest("p1", change)).first() is Resource.Success)
        // The content-change flow completes without emitting anything.
        assertTrue(presence.observeContentChanges("p1", "s1").toList().isEmpty())
        assertTrue(presence.leavePresenceChannel().first() is Resource.Success)
        // Signed-out users get presence too.
        assertNotNull(GlobalContext.get().get<PresenceUseCases> { parametersOf(null) })
        // The final Unit gives runBlocking, and so the test method, a Unit result instead of
        // assertNotNull's value.
        Unit
    }
}
