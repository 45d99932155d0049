package io.zaltabex.presentation.toolbar.view

import androidx.navigation.NavController
import io.zaltabex.domain.model.project.issue.TrackableIssue

/**
 * navigate to the top-level destination of this [TrackableIssue]
 */
fun TrackableIssue.navigateFromPanelTopLevel(navigator: NavController) {
  // Same call as navigateFromBadgeTopLevel, so both entry points behave identically.
  this.onNavigateToTopLevelDestination(navigator)
}
