/*
 * A closed set of screens in which only ProjectDetail carries data: the Project it shows, compared
 * by value.
 */
package io.zaltabex.presentation.dashboard.view

import io.zaltabex.domain.model.project.Project

sealed class AppScreen {
    object Dashboard : AppScreen()

    object Profile : AppScreen()

    object Settings : AppScreen()

    object About : AppScreen()

    object Logout : AppScreen()

    data class ProjectDetail(val project: Project) : AppScreen()
}
