/*
 * Registers the API editor destination in the navigation graph: the AppRoute.ApiEditor route shows
 * ApiEditorScreen for the given project.
 */
package io.zaltabex.presentation.apieditor.view.navigation

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.apieditor.view.ApiEditorScreen

fun NavGraphBuilder.apiEditorScreen(project: Project) {
    composable<AppRoute.ApiEditor> {
        ApiEditorScreen(project)
    }
}
