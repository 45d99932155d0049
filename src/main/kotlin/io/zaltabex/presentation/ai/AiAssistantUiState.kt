package io.zaltabex.presentation.ai

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen

/**
 * Where the AI assistant of the project editor stands; the editor starts [Idle]. [isGenerating]
 * is true while a request to the LLM runs; every state shares the one flag, so it stays right
 * while the state changes during a request.
 */
sealed interface AiAssistantUiState {
    val isGenerating: MutableState<Boolean> get() = generating

    data object Idle : AiAssistantUiState

    data class Error(val message: String) : AiAssistantUiState

    sealed interface Success : AiAssistantUiState {
        /** A screen the LLM made, not added to the project yet. */
        data class NewScreenCreated(val screen: Screen) : Success
    }

    /** A new app's screens, from their prompts to the generated screens. */
    sealed interface ScreensCreationSuccess : AiAssistantUiState {
        val screenPrompts: List<GeneratedScreenPrompt>

        /** The prompts are listed and can be edited before generation. */
        data class ScreenPromptsCreated(
            override val screenPrompts: List<GeneratedScreenPrompt>,
        ) : ScreensCreationSuccess

        /** The architecture is in [projectContainer]; the screens are generated into [screenPrompts]. */
        data class InitialProjectCreated(
            val projectContainer: Project,
            override var screenPrompts: List<GeneratedScreenPrompt>,
        ) : ScreensCreationSuccess
    }
}

private val generating: MutableState<Boolean> = mutableStateOf(false)
