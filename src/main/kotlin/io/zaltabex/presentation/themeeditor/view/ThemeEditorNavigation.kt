package io.zaltabex.presentation.themeeditor.view

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.projecteditor.view.EditorNotAvailable

/** The theme editor route. Until the theme editor is part of the build it says so. */
@Suppress("UNUSED_PARAMETER")
fun NavGraphBuilder.themeEditorScreen(project: Project) {
    composable<AppRoute.ThemeEditor> {
        EditorNotAvailable("Theme")
    }
}
