package io.zaltabex.presentation.uibuilder.view

import androidx.compose.ui.geometry.Size
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.projecteditor.view.EditorNotAvailable

/**
 * The UI builder route, the editor's first screen. Until the UI builder is part of the build it
 * says so; [onUpdateProject], [onToggleVisibilityOfAiChatDialog] and [screenMaxSize] are for it.
 */
@Suppress("UNUSED_PARAMETER")
fun NavGraphBuilder.uiBuilderScreen(
    project: Project,
    aiAssistantUiState: AiAssistantUiState,
    onUpdateProject: (Project) -> Unit,
    onToggleVisibilityOfAiChatDialog: () -> Unit,
    screenMaxSize: Size,
) {
    composable<AppRoute.UiBuilder> {
        EditorNotAvailable("UI builder")
    }
}
