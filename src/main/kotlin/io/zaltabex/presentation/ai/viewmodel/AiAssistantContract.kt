/*
 * Declares the MVI contract for the AI assistant view model: an immutable State snapshot, the
 * Events the UI can send, and an Effect type with no members. State joins the base loading and
 * exception fields with the assistant's UI phase and message list. Its defaults give an idle,
 * empty start. Id-bearing events name which screen prompt to retitle, edit or delete.
 */
package io.zaltabex.presentation.ai.viewmodel

import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface AiAssistantContract {
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val uiState: AiAssistantUiState = AiAssistantUiState.Idle,
        val messages: List<MessageModel> = emptyList()
    ): BaseState

    sealed interface Event: UIEvent {
        data class OnScreenTitleUpdated(val id: String, val newTitle: String): Event
        data class OnScreenPromptDeleted(val id: String): Event
        data class OnScreenPromptUpdated(val id: String, val newPrompt: String): Event
        data object OnProceedToGenerateScreens : Event
        /**
         * Typed to the Error variant, so only error prompts can travel with this event.
         */
        data class OnRenderedErrorDetected(val errorPrompt: GeneratedScreenPrompt.Error): Event
        data class OnSendCreateScreenRequest(val userInput: String): Event
        data object OnDiscardResult : Event
    }

    interface Effect: UIEffect {

    }
}
