package io.zaltabex.presentation.settings.view.navigation

import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import androidx.navigation.toRoute

import io.zaltabex.domain.model.AppRoute
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.settings.view.pages.SettingsScreen

/**
 * Registers the settings route. The route's `destination` argument is matched
 * against [SettingsScreenDestination] names to pick the initial destination
 * shown by [SettingsScreen]; an unknown name yields no initial destination.
 */
fun NavGraphBuilder.settingsScreen(
    project: Project,
) {
    // Registered once per graph, so every settings entry receives the same project passed in here.
    composable<AppRoute.Settings> { backStackEntry ->
        val route = backStackEntry.toRoute<AppRoute.Settings>()
        // Matches the enum constant name, not destinationName; renaming a constant breaks routes
        // that pass the old name, and the result is null.
        val initial = SettingsScreenDestination.entries.find { it.name == route.destination }
        SettingsScreen(
            project = project,
            initialDestination = initial,
        )
    }
}
