package io.zaltabex.presentation.themeeditor.view

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project

/** The theme editor route: the colours of the designed app's theme. */
fun NavGraphBuilder.themeEditorScreen(project: Project) {
    composable<AppRoute.ThemeEditor> {
        ThemeEditor(project)
    }
}
