package io.zaltabex.presentation.toolbar.view

import androidx.navigation.NavController
import io.zaltabex.domain.model.project.issue.TrackableIssue

/** Opens the editor this issue is fixed in, as its rail entry does. */
fun TrackableIssue.onNavigateToTopLevelDestination(navigator: NavController) {
    val route = issue.destination.destinationToNavigate().defaultRoute
    navigator.navigate(route) { popUpTo(route) }
}
