/*
 * Drives the project list screen. It loads the user's project ids and then each project, creates,
 * deletes and selects projects, and handles collaboration invitations for a signed-in user. UI
 * events enter through handleEvent, which dispatches to private methods. Those methods collect
 * use-case flows and fold each Resource result into the shared State with setState. The init block
 * starts the settings stream and the first loads, and it keeps CloudProjectSaverRunner pointed at
 * whichever project is selected.
 */
package io.zaltabex.presentation.top.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.project.model.CreateProjectRequest
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.domain.top.model.AcceptInvitationRequest
import io.zaltabex.domain.top.model.DeclineInvitationRequest
import io.zaltabex.domain.top.model.LoadInvitationsRequest
import io.zaltabex.domain.top.model.LoadSharedProjectsRequest
import io.zaltabex.domain.top.usecases.TopScreenUseCases
import io.zaltabex.platform.CloudProjectSaverRunner
import io.zaltabex.presentation.mvi.MviViewModel
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class TopScreenViewModel(private val kmAuthUser: KMAuthUser?) :
    KoinComponent,
    MviViewModel<TopScreenContract.Event, TopScreenContract.State, TopScreenContract.Effect>() {

    /**
     * The use cases are resolved lazily from Koin with the current user, possibly null, passed as
     * the parameter, so the first access in init builds them.
     */
    private val useCases: TopScreenUseCases by inject {
        parametersOf(kmAuthUser)
    }

    init {
        collect(useCases.observeSettings()) { settings ->
            setState { copy(settings = settings) }
        }
        loadProjectList()
        loadInvitationsAndShared()

        // Point the cloud saver at the selected project and start periodic saving for signed-in users
        collect(this@TopScreenViewModel.state) { state ->
            state.selectedProject?.let {
                CloudProjectSaverRunner.setProjectId(it.id)
                // Anonymous sessions still get a user id string, but periodic saving starts only
                // when a user object is present.
                CloudProjectSaverRunner.setUserId(kmAuthUser?.id ?: "anonymous")
                if (kmAuthUser != null) {
                    CloudProjectSaverRunner.startSavingProjectPeriodically()
                }
            }
        }
    }

    override fun createInitialState(): TopScreenContract.State =
        TopScreenContract.State()

    override fun handleEvent(event: TopScreenContract.Event) {
        when (event) {
            is TopScreenContract.Event.OnCreateProject -> createProject(event.projectName, event.packageName)
            is TopScreenContract.Event.OnCreateProjectWithScreens -> createProjectWithScreens(event.project, event.screens)
            is TopScreenContract.Event.OnDeleteProject -> deleteProject(event.projectId)
            is TopScreenContract.Event.OnProjectSelected -> setState { copy(selectedProject = event.project) }
            TopScreenContract.Event.OnNavigateBackToProjects -> {
                setState { copy(selectedProject = null) }
                loadProjectList() // The grid shows projects created or changed while one was open
            }
            is TopScreenContract.Event.OnAcceptInvitation -> acceptInvitation(event.invitation)
            is TopScreenContract.Event.OnDeclineInvitation -> declineInvitation(event.invitation)
        }
    }

    private fun loadProjectList() {
        // isLoading is cleared in one of two places: the Error branch below, or loadProjects once
        // every project fetch has finished.
        setState { copy(isLoading = true) }
        collect(useCases.loadProjectList()) { res ->
            when (res) {
                is Resource.Error -> setState { copy(isLoading = false, exception = res.exception) }
                is Resource.Success -> loadProjects(res.data)
            }
        }
    }

    private fun loadProjects(projectIds: List<String>) {
        launch {
            // Ids are fetched one after another, and only the first emission of each is read.
            // Non-success results and thrown errors are dropped, so three ids with one failure
            // give a list of two projects.
            val projects = projectIds.mapNotNull { id ->
                runCatching {
                    val res = useCases.loadProject(id).first()
                    if(res is Resource.Success) res.data else null
                }.getOrNull()
            }
            // State is set once, after all fetches, so the grid updates in a single step rather
            // than project by project.
            setState { copy(isLoading = false, projects = projects) }
        }
    }

    private fun createProject(projectName: String, packageName: String) {
        // On success the new project is selected, which opens it directly. The list itself is
        // refreshed later, on navigating back.
        collect(useCases.createProject(parameters = CreateProjectRequest(projectName, packageName))) { res ->
            when(res) {
                is Resource.Error -> setState { copy(exception = res.exception) }
                is Resource.Success -> setState { copy(selectedProject = res.data) }
            }
        }
    }

    private fun createProjectWithScreens(project: Project, screens: List<Screen>) {
        // Only empty author fields are filled from the signed-in user. With nobody signed in, an
        // empty ownerId stays empty.
        val provisional = project.copy(
            authorName = project.authorName.ifEmpty { kmAuthUser?.name ?: "" },
            authorPictureUrl = project.authorPictureUrl.ifEmpty { kmAuthUser?.profilePicUrl ?: "" },
            ownerId = project.ownerId.ifEmpty { kmAuthUser?.id ?: "" }
        )
        launch {
            if (screens.isNotEmpty()) {
                // Iterating a snapshot copy lets deleteScreen modify the holder without changing
                // the collection being looped over. The supplied screens then replace whatever
                // screens the project carried.
                provisional.screenHolder.screens.toList().forEach { provisional.screenHolder.deleteScreen(it) }
                screens.forEach { provisional.screenHolder.addScreen(it.name, it) }
            }

            // The project is persisted through updateProject rather than createProject. On success
            // the locally built provisional object is the one selected.
            collect(useCases.updateProject(parameters = UpdateProjectRequest(provisional, true, "Creación del proyecto"))) { res ->
                when(res) {
                    is Resource.Error -> setState { copy(exception = res.exception) }
                    is Resource.Success -> setState { copy(selectedProject = provisional) }
                }
            }
        }

    }

    private fun deleteProject(projectId: String) {
        collect(useCases.deleteProject(parameters = projectId)) {res ->
            when(res) {
                is Resource.Error -> setState { copy(exception = res.exception) }
                is Resource.Success -> loadProjectList() // Reload the list after deletion
            }
        }
    }

    private fun loadInvitationsAndShared() {
        // Without a user or an email, invitations and shared projects are never loaded. Errors are
        // ignored in both collectors, so previous values remain.
        val email = kmAuthUser?.email ?: return
        val userId = kmAuthUser.id

        collect(useCases.loadInvitations(LoadInvitationsRequest(email))) { res ->
            if (res is Resource.Success) setState { copy(pendingInvitations = res.data) }
        }
        collect(useCases.loadSharedProjects(LoadSharedProjectsRequest(userId))) { res ->
            if (res is Resource.Success) setState { copy(sharedProjects = res.data) }
        }
    }

    private fun acceptInvitation(invitation: InvitationRef) {
        val email = kmAuthUser?.email ?: return
        val userId = kmAuthUser.id ?: return
        val userName = kmAuthUser?.name ?: ""
        val profilePic = kmAuthUser?.profilePicUrl ?: ""
        collect(useCases.acceptInvitation(AcceptInvitationRequest(userId, email, userName, profilePic, invitation.ownerId, invitation.projectId))) { res ->
            if (res is Resource.Success) {
                // A success carrying no project leaves the state unchanged, so the invitation
                // stays pending.
                res.data?.let { project ->
                    setState {
                        copy(
                            pendingInvitations = pendingInvitations.filter {
                                // An entry is removed only when both ownerId and projectId match
                                // the accepted invitation. Entries that differ in either field are
                                // kept.
                                it.ownerId != invitation.ownerId || it.projectId != invitation.projectId
                            },
                            sharedProjects = (sharedProjects.filterNot { it.id == project.id } + project)
                        )
                    }
                }
            }
        }
    }

    private fun declineInvitation(invitation: InvitationRef) {
        // Declining needs only the email, not the user id.
        val email = kmAuthUser?.email ?: return
        val userName = kmAuthUser?.name ?: ""
        val profilePic = kmAuthUser?.profilePicUrl ?: ""
        collect(useCases.declineInvitation(DeclineInvitationRequest(email, userName, profilePic, invitation.ownerId, invitation.projectId))) { res ->
            if (res is Resource.Success) {
                // Only the pending list changes here. Shared projects are left as they are.
                setState {
                    copy(
                        pendingInvitations = pendingInvitations.filter {
                            it.ownerId != invitation.ownerId || it.projectId != invitation.projectId
                        }
                    )
                }
            }
        }
    }
}
