/*
 * Drives a screen for managing one project's collaborators: typing an invite email and role,
 * sending the invite, changing a collaborator's role and removing a collaborator. Events arrive
 * through handleEvent; the field edits only update state, while the three actions build a request
 * and collect the flow returned by the collaboration use cases. On success the collaborator list
 * in state is replaced wholesale by the list the use case returns, and on failure the exception
 * message lands in state.error. Every request carries the signed-in user and the project passed at
 * construction.
 */
package io.zaltabex.presentation.collaboration.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.collaboration.model.InviteCollaboratorRequest
import io.zaltabex.domain.collaboration.model.RemoveCollaboratorRequest
import io.zaltabex.domain.collaboration.model.UpdateCollaboratorRoleRequest
import io.zaltabex.domain.collaboration.usecases.CollaborationUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.domain.model.project.collaboration.roleOf
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class CollaborationViewModel(
    private val user: KMAuthUser,
    private val project: Project
) : MviViewModel<CollaborationContract.Event, CollaborationContract.State, CollaborationContract.Effect>(),
    KoinComponent {
    /**
     * Resolved lazily by Koin on first use, with the signed-in user as the injection parameter, so
     * the first invite, role change or removal triggers the lookup.
     */
    private val useCases: CollaborationUseCases by inject { parametersOf(user) }

    /**
     * Runs after createInitialState and overwrites its defaults. isOwner is computed once here
     * from the project given at construction and is not recomputed when the collaborator list
     * changes. The owner line names the signed-in user only when they own the project; for a
     * collaborator it names the project's author (whose email the project does not hold).
     */
    init {
        val isOwner = project.roleOf(userId = user.id, userEmail = user.email) == CollaboratorRole.Owner
        setState {
            copy(
                ownerEmail = if (isOwner) user.email.orEmpty() else "",
                ownerName = if (isOwner) user.name.orEmpty() else project.authorName,
                collaborators = project.collaboratorHolder.collaborators,
                isCurrentUserOwner = isOwner
            )
        }
    }

    /**
     * Only the defaults; the init block replaces the owner and collaborator fields straight after.
     */
    override fun createInitialState() = CollaborationContract.State()

    override fun handleEvent(event: CollaborationContract.Event) {
        // Only OnInvite, OnRoleChanged and OnRemove start a request; the two change events just
        // store the draft invite fields.
        when (event) {
            is CollaborationContract.Event.OnInviteEmailChanged -> setState { copy(inviteEmail = event.email) }
            is CollaborationContract.Event.OnInviteRoleChanged -> setState { copy(inviteRole = event.role) }
            is CollaborationContract.Event.OnInvite -> invite()
            is CollaborationContract.Event.OnRoleChanged -> updateRole(event.collaboratorId, event.newRole)
            is CollaborationContract.Event.OnRemove -> remove(event.collaboratorId)
        }
    }

    private fun invite() {
        // Marks the invite as in progress and clears any earlier error before the request starts;
        // the email and role are read from state at this point, so later edits do not affect this
        // request.
        setState { copy(isInviting = true, error = null) }
        collect(
            useCases.inviteCollaborator(
                InviteCollaboratorRequest(
                    project = project,
                    user = user,
                    email = state.value.inviteEmail,
                    role = state.value.inviteRole
                )
            )
        ) { result ->
            when (result) {
                is Resource.Success -> {
                    // On success the email field is emptied but inviteRole is kept, so the next
                    // invite starts with the same role.
                    setState {
                        copy(
                            collaborators = result.data,
                            inviteEmail = "",
                            isInviting = false,
                            error = null
                        )
                    }
                }

                is Resource.Error -> {
                    // Throwable.message can be null, in which case error ends up null even though
                    // the invite failed.
                    setState { copy(isInviting = false, error = result.exception.message) }
                }
            }
        }
    }

    /**
     * No progress flag is set here, and a success leaves any existing error as it was, since only
     * the collaborator list is copied.
     */
    private fun updateRole(collaboratorId: String, newRole: CollaboratorRole) {
        collect(
            useCases.updateCollaboratorRole(
                UpdateCollaboratorRoleRequest(
                    project = project,
                    collaboratorId = collaboratorId,
                    newRole = newRole,
                    requester = user
                )
            )
        ) { result ->
            when (result) {
                is Resource.Success -> setState { copy(collaborators = result.data) }
                is Resource.Error -> setState { copy(error = result.exception.message) }
            }
        }
    }

    /**
     * Follows the same result handling as updateRole: the returned list replaces the current one,
     * or the message goes to error.
     */
    private fun remove(collaboratorId: String) {
        collect(
            useCases.removeCollaborator(
                RemoveCollaboratorRequest(
                    project = project,
                    collaboratorId = collaboratorId,
                    requester = user
                )
            )
        ) { result ->
            when (result) {
                is Resource.Success -> setState { copy(collaborators = result.data) }
                is Resource.Error -> setState { copy(error = result.exception.message) }
            }
        }
    }
}
