package io.zaltabex.presentation.uibuilder.view

import androidx.compose.ui.geometry.Size
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.ai.AiAssistantUiState

/**
 * The UI builder route, the editor's first screen. [aiAssistantUiState],
 * [onToggleVisibilityOfAiChatDialog] and [screenMaxSize] are not used by the builder yet.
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
        UiBuilderScreen(project = project, onUpdateProject = onUpdateProject)
    }
}
