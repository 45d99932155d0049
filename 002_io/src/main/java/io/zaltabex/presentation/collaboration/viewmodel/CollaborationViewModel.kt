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
     * Resolved lazily through Koin on first access, with the signed-in user passed as the
     * definition parameter.
     */
    private val useCases: CollaborationUseCases by inject { parametersOf(user) }

    /**
     * Runs after createInitialState and overwrites its defaults. isOwner is computed once here
     * from the project given at construction and is not recomputed when the collaborator list
     * changes.
     */
    init {
        setState {
            copy(
                email = user.email.orEmpty(),
                name = user.name.orEmpty(),
                collaborators = project.collaboratorHolder.collaborators,
                isOwner = project.roleOf(userId = user.id, userEmail = user.email) == CollaboratorRole.Owner
            )
        }
    }

    override fun createInitialState() = CollaborationContract.State()

    override fun handleEvent(event: CollaborationContract.Event) {
        when (event) {
            is CollaborationContract.Event.OnInviteEmailChanged -> setState { copy(inviteEmail = event.email) }
            is CollaborationContract.Event.OnInviteRoleChanged -> setState { copy(inviteRole = event.role) }
            is CollaborationContract.Event.OnInvite -> invite()
            is CollaborationContract.Event.OnRoleChanged -> updateRole(event.collaboratorId, event.newRole)
            is CollaborationContract.Event.OnRemove -> remove(event.collaboratorId)
        }
    }

    private fun invite() {
        // Clears any earlier error before the request starts. Email and role are read from state
        // at this moment, so later edits do not affect this request.
        setState { copy(isInviting = true, errorMessage = null) }
        collect(
            useCases.inviteCollaborator(
                InviteCollaboratorRequest(
                    project = project,
                    user = user,
                    invitedEmail = state.value.inviteEmail,
                    role = state.value.inviteRole
                )
            )
        ) {
            when (it) {
                is Resource.Success -> {
                    // Only the email field is reset; the chosen role stays for the next invite.
                    setState {
                        copy(
                            collaborators = it.data,
                            inviteEmail = "",
                            isInviting = false,
                            errorMessage = null
                        )
                    }
                }

                is Resource.Error -> {
                    // The message can be null when the exception has none, which leaves no error
                    // shown.
                    setState { copy(isInviting = false, errorMessage = it.exception.message) }
                }
            }
        }
    }

    private fun updateRole(collaboratorId: String, newRole: CollaboratorRole) {
        collect(
            useCases.updateCollaboratorRole(
                UpdateCollaboratorRoleRequest(
                    project = project,
                    collaboratorId = collaboratorId,
                    role = newRole,
                    user = user
                )
            )
        ) {
            // Unlike invite, no progress flag is set, and success leaves any earlier error message
            // in place.
            when (it) {
                is Resource.Success -> setState { copy(collaborators = it.data) }
                is Resource.Error -> setState { copy(errorMessage = it.exception.message) }
            }
        }
    }

    private fun remove(collaboratorId: String) {
        collect(
            useCases.removeCollaborator(
                RemoveCollaboratorRequest(
                    project = project,
                    collaboratorId = collaboratorId,
                    user = user
                )
            )
        ) {
            // Same handling as updateRole: success replaces the list, failure sets only the
            // message.
            when (it) {
                is Resource.Success -> setState { copy(collaborators = it.data) }
                is Resource.Error -> setState { copy(errorMessage = it.exception.message) }
            }
        }
    }
}
