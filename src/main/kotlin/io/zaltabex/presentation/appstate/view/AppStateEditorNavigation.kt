/*
 * Registers the AppStateEditor route as a composable destination that shows the app state editor
 * for the given project.
 */
package io.zaltabex.presentation.appstate.view

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project

fun NavGraphBuilder.appStateEditorScreen(project: Project) =
    composable<AppRoute.AppStateEditor> {
        AppStateEditor(project)
    }
