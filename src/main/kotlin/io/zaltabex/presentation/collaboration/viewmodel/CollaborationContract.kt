/*
 * Describes the collaborators screen as MVI types: State carries the owner, the collaborator list
 * and the draft invitation, with loading and error flags. Events carry edits to that draft and to
 * existing collaborators.
 */
package io.zaltabex.presentation.collaboration.viewmodel

import io.zaltabex.domain.model.project.collaboration.Collaborator
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

/**
 * MVI contract for collaborator state.
 */
interface CollaborationContract {

    /**
     * Every field has a default, so State() is an empty, non-owner screen whose invite role starts
     * as Editor.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val ownerEmail: String = "",
        val ownerName: String = "",
        val collaborators: List<Collaborator> = emptyList(),
        val isCurrentUserOwner: Boolean = false,
        val inviteEmail: String = "",
        val inviteRole: CollaboratorRole = CollaboratorRole.Editor,
        val isInviting: Boolean = false,
        val error: String? = null,
    ) : BaseState

    sealed interface Event : UIEvent {
        data class OnInviteEmailChanged(val email: String) : Event
        data class OnInviteRoleChanged(val role: CollaboratorRole) : Event
        data object OnInvite : Event
        /**
         * Existing collaborators are targeted by collaboratorId, while a new invitation is
         * targeted by email.
         */
        data class OnRoleChanged(val collaboratorId: String, val newRole: CollaboratorRole) : Event
        data class OnRemove(val collaboratorId: String) : Event
    }

    /**
     * Effect declares no members of its own.
     */
    interface Effect : UIEffect
}
