/*
 * Builds the project editor's navigation graph: a NavHost on the given controller that opens on
 * the UI builder and registers the editor screens through builder extensions. Each screen receives
 * the current project. Only the UI builder also gets the AI assistant state, the update and
 * AI-chat callbacks, and the maximum screen size.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.geometry.Size
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.apieditor.view.navigation.apiEditorScreen
import io.zaltabex.presentation.appstate.view.appStateEditorScreen
import io.zaltabex.presentation.asset.view.assetEditorScreen
import io.zaltabex.presentation.datatype.view.dataTypeEditorScreen
import io.zaltabex.presentation.firestore.view.firestoreEditorScreen
import io.zaltabex.presentation.settings.view.navigation.settingsScreen
import io.zaltabex.presentation.stringeditor.view.stringResourceEditorScreen
import io.zaltabex.presentation.themeeditor.view.themeEditorScreen
import io.zaltabex.presentation.uibuilder.view.uiBuilderScreen

@Composable
fun ProjectEditorNavHost(
    navigator: NavHostController,
    project: Project,
    aiAssistantUiState: AiAssistantUiState,
    onUpdateProject: (project: Project) -> Unit,
    onToggleVisibilityOfAiChatDialog: () -> Unit,
    screenMaxSize: Size
) {
    // Navigation calls on the passed controller decide which of these screens is shown.
    NavHost(
        navController = navigator,
        startDestination = AppRoute.UiBuilder
    ) {
        // The order of these registrations does not pick the first screen; startDestination does.
        uiBuilderScreen(project, aiAssistantUiState, onUpdateProject, onToggleVisibilityOfAiChatDialog, screenMaxSize)
        dataTypeEditorScreen(project)
        appStateEditorScreen(project)
        firestoreEditorScreen(project)
        apiEditorScreen(project)
        themeEditorScreen(project)
        assetEditorScreen(project)
        stringResourceEditorScreen(project)
        settingsScreen(project)
    }
}
