/*
 * Draws a single right-pointing arrow in a 24dp icon button and animates its rotation, so one icon
 * serves both states. The click handler defaults to onExpandToggleClick, a passed onClick replaces
 * it, and both default to doing nothing.
 */
package io.zaltabex.ui.utils

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.unit.dp

/** A chevron button that points right when collapsed and turns to point down when [expanded]; calls [onClick] (or [onExpandToggleClick]). */
@Composable
fun TreeExpander(
    expanded: Boolean,
    modifier: Modifier = Modifier,
    onExpandToggleClick: () -> Unit = {},
    onClick: () -> Unit = onExpandToggleClick,
) {
    // Animates between 0 and 90 degrees whenever expanded changes; a positive angle turns the
    // arrow clockwise, so 90 points it down.
    val rotation by animateFloatAsState(if (expanded) 90f else 0f)
    IconButton(onClick = onClick, modifier = modifier.size(24.dp)) {
        // The description names the action a click will perform.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = if (expanded) "Collapse" else "Expand",
            modifier = Modifier.size(18.dp).rotate(rotation),
        )
    }
}
