/*
 * Contract for an AI chat dialog in MVI style: Event values describe user actions, State holds the
 * chat messages plus a list of past inputs with a position in it, and Effect values carry one-off
 * outputs. The history index starts at -1, which is not a valid list position.
 */
package io.zaltabex.presentation.ai.viewmodel

import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface AiChatDialogContract {

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val messages: List<MessageModel> = emptyList(),
        val messageHistory: List<String> = emptyList(),
        val currentHistoryIndex: Int = -1
    ) : BaseState

    sealed interface Event : UIEvent {
        data class OnSendGeneralRequest(val userInput: String) : Event
        data object OnStopGeneration : Event
        data object NavigateToPreviousMessage : Event
        data object NavigateToNextMessage : Event
    }

    sealed interface Effect : UIEffect {
        data class OnAiAssistantUiStateUpdated(val aiState: AiAssistantUiState) : Effect
        data class OnHistoryNavigated(val text: String?) : Effect
    }
}
