package io.zaltabex.presentation.toolbar.view

import androidx.navigation.NavController
import io.zaltabex.domain.model.project.issue.TrackableIssue

/**
 * navigate to the top-level destination of this [TrackableIssue]
 */
fun TrackableIssue.navigateFromBadgeTopLevel(navigator: NavController) {
  // Same call as navigateFromPanelTopLevel, so both entry points behave identically.
  this.onNavigateToTopLevelDestination(navigator)
}
