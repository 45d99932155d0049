/*
 * Declares the MVI contract for the project editor: State carries the BaseState loading and error
 * fields plus the project, the AI assistant status, two dialog flags and the user's collaborator
 * role, while Event lists the inputs that ask for changes to that state.
 */
package io.zaltabex.presentation.projecteditor.viewmodel

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.domain.model.project.collaboration.CollaboratorRole
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface ProjectEditorContract {

    /**
     * The defaults describe a screen that is still loading, with an empty Project, an idle AI
     * state, both dialogs hidden and a null role.
     */
    data class State(
        override val isLoading: Boolean = true,
        override val exception: Exception? = null,
        val project: Project = Project(),
        val aiAssistantUiState: AiAssistantUiState = AiAssistantUiState.Idle,
        val showAiChatDialog: Boolean = false,
        val showAiAssistantDialog: Boolean = false,
        val currentUserRole: CollaboratorRole? = null,
    ) : BaseState

    sealed interface Event : UIEvent {
        data class OnUpdateProject(val project: Project) : Event

        data class OnUpdateAiAssistantState(val state: AiAssistantUiState) : Event

        data object OnToggleShowAiChatDialog : Event

        data object OnToggleShowAiAssistantDialog : Event

        data class OnAddScreensFromAi(val screens: List<Screen>) : Event
    }

    interface Effect : UIEffect
}
