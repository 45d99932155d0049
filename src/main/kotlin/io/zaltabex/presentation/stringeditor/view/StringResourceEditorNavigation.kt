/*
 * Registers the string editor's route in the navigation graph, drawing StringResourceEditorScreen
 * with the project given when the graph is built.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project

fun NavGraphBuilder.stringResourceEditorScreen(project: Project) {
    composable<AppRoute.StringEditor> {
        StringResourceEditorScreen(project)
    }
}
