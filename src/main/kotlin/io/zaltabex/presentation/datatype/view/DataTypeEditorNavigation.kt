/*
 * Adds the data type editor destination to a navigation graph, showing the editor for the project
 * given when the graph is built.
 */
package io.zaltabex.presentation.datatype.view

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project

fun NavGraphBuilder.dataTypeEditorScreen(
    project: Project
) {
    // Route arguments go unread; the project comes from the enclosing call.
    composable<AppRoute.DataTypeEditor> {
        DataTypeEditor(
            project = project
        )
    }
}
