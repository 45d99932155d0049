/*
 * Declares the state, input events and effect type for the top screen's MVI view model. State is
 * one immutable snapshot of loading, error, owned and shared projects, pending invitations,
 * selection and builder settings. Events carry the user's choices, such as picking, creating or
 * deleting a project and answering invitations.
 */
package io.zaltabex.presentation.top.viewmodel

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.collaboration.InvitationRef
import io.zaltabex.domain.model.settings.ComposeBuilderSettings
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface TopScreenContract {
    /**
     * Every field has a default, so State() is a loading snapshot with empty lists, no selection
     * and default settings.
     */
    data class State(
        override val isLoading: Boolean = true,
        override val exception: Exception? = null,
        val projects: List<Project> = emptyList(),
        val sharedProjects: List<Project> = emptyList(),
        val pendingInvitations: List<InvitationRef> = emptyList(),
        val selectedProject: Project? = null,
        val settings: ComposeBuilderSettings = ComposeBuilderSettings()
    ) : BaseState

    sealed interface Event : UIEvent {
        data class OnProjectSelected(val project: Project) : Event
        data class OnCreateProject(val projectName: String, val packageName: String) : Event
        /**
         * Carries a whole Project plus its screens, whereas OnCreateProject carries only name and
         * package strings.
         */
        data class OnCreateProjectWithScreens(
            val project: Project,
            val screens: List<Screen>
        ) : Event

        data class OnAcceptInvitation(val invitation: InvitationRef) : Event
        data class OnDeclineInvitation(val invitation: InvitationRef) : Event

        data class OnDeleteProject(val projectId: String) : Event

        /**
         * A data object, since it carries no payload.
         */
        data object OnNavigateBackToProjects : Event
    }

    interface Effect : UIEffect
}
