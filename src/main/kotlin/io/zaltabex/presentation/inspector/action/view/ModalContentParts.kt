/*
 * Supplies composable icon lambdas for modal content: title, notes and check-circle icons with no
 * tint argument, plus check and close icons tinted from the theme. Each is a field of a single
 * object, so callers share one lambda instance per field.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Check
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material.icons.outlined.Notes
import androidx.compose.material.icons.outlined.Title
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable

import io.zaltabex.ui.icon.ZaltaBexIcon

object ModalContentParts {
  internal val titleIcon1: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.Title, contentDescription = null)
  }

  internal val notesIcon1: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.Notes, contentDescription = null)
  }

  internal val checkCircleIcon: @Composable () -> Unit = {
    ZaltaBexIcon(
          imageVector = Icons.Outlined.CheckCircle,
          contentDescription = null,
        )
  }

  /**
   * Draws the same title icon as titleIcon1; the two are separate values, so an edit to one does
   * not carry over to the other.
   */
  internal val titleIcon2: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.Title, contentDescription = null)
  }

  internal val notesIcon2: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.Notes, contentDescription = null)
  }

  /**
   * The tint is read from MaterialTheme inside the lambda, so it follows whichever color scheme is
   * in effect where the icon is composed: tertiary here and error for closeIcon.
   */
  internal val checkIcon: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.Check,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.tertiary,
        )
  }

  internal val closeIcon: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.Close,
        contentDescription = null,
        tint = MaterialTheme.colorScheme.error,
        )
  }
}
