package io.zaltabex.domain.ai.model

import io.zaltabex.domain.model.project.appscreen.screen.Screen

/** One screen of a new app, from its prompt to the generated screen. */
sealed interface GeneratedScreenPrompt {
    val id: String
    val screenName: String
    val prompt: String

    /** Listed, editable, not sent yet. */
    data class BeforeGeneration(
        override val id: String,
        override val screenName: String,
        override val prompt: String,
        val title: String = screenName,
    ) : GeneratedScreenPrompt

    data class Generating(
        override val id: String,
        override val screenName: String,
        override val prompt: String,
    ) : GeneratedScreenPrompt

    /** Generation failed with [error]; [consumed] once shown. */
    data class Error(
        override val id: String,
        override val screenName: String,
        override val prompt: String,
        val error: String,
        val consumed: Boolean = false,
    ) : GeneratedScreenPrompt

    data class ScreenGenerated(
        override val id: String,
        override val screenName: String,
        val screen: Screen,
        override val prompt: String,
    ) : GeneratedScreenPrompt
}
