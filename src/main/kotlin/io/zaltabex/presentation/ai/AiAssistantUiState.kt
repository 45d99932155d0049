package io.zaltabex.presentation.ai

/** Where the AI assistant of the project editor stands; the editor starts [Idle]. */
sealed interface AiAssistantUiState {
    data object Idle : AiAssistantUiState
}
