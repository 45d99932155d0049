/*
 * Supplies a tooltip composable that shows an ElectricalServices icon inside a Tooltip labelled
 * with the localized bind_dynamic_items string.
 */
package io.zaltabex.presentation.inspector.dynamicitems.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ElectricalServices
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import io.zaltabex.Res
import io.zaltabex.bind_dynamic_items
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.ui.icon.ZaltaBexIcon
import org.jetbrains.compose.resources.stringResource

object DynamicItemsInspectorParts {

  /**
   * Holding it as a lambda value lets callers pass it as slot content while tooltipContent stays
   * private.
   */
  internal val bindDynamicItemsTooltip: @Composable () -> Unit = {
    tooltipContent()
  }

  @Composable
  private fun tooltipContent() {
    // The string is read once and reused as both the tooltip text and the icon's content
    // description.
    val description = stringResource(Res.string.bind_dynamic_items)
    Tooltip(description) {
      ZaltaBexIcon(
        Icons.Outlined.ElectricalServices,
        description,
        tint = MaterialTheme.colorScheme.onTertiaryContainer
      )
    }
  }
}
