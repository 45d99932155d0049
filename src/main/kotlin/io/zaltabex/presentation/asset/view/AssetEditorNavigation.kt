/*
 * Registers the asset editor screen for the AssetEditor route in a navigation graph, showing the
 * given project.
 */
package io.zaltabex.presentation.asset.view

import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project

fun NavGraphBuilder.assetEditorScreen(project: Project) {
    composable<AppRoute.AssetEditor> {
        AssetEditorScreen(project)
    }
}
