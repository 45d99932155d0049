/*
 * Keeps ready-made composable lambdas that each draw the outlined text-fields icon through
 * ZaltaBexIcon with no content description, for use in any slot that takes a `@Composable () ->
 * Unit`.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.TextFields
import androidx.compose.runtime.Composable

import io.zaltabex.ui.icon.ZaltaBexIcon

object AuthContentParts {
  /**
   * All four fields pass the same arguments, so they render identically; they are separate values,
   * so changing one does not change the others.
   */
  internal val textFieldsIcon1: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.TextFields,
        contentDescription = null,
        )
  }

  internal val textFieldsIcon2: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.TextFields,
        contentDescription = null,
        )
  }

  internal val textFieldsIcon3: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.TextFields,
        contentDescription = null,
        )
  }

  internal val textFieldsIcon4: @Composable () -> Unit = {
    ZaltaBexIcon(imageVector = Icons.Outlined.TextFields,
        contentDescription = null,
        )
  }
}
