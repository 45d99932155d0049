package io.zaltabex.presentation.toolbar.view

import io.zaltabex.domain.model.project.issue.TrackableIssue

/**
 * Every compared element must be a TrackableIssue, or the cast throws ClassCastException.
 */
class IssueSortComparator<T> : Comparator<T> {
  /** Compare issues by the ordinal of the destination they navigate to */
  override fun compare(a: T, b: T): Int = compareValues(
    (a as TrackableIssue).issue.destination.destinationToNavigate().ordinal,
    (b as TrackableIssue).issue.destination.destinationToNavigate().ordinal,
  )
}
