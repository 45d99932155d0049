/*
 * Swaps between two chevron icons without animation, inside a 24dp icon button that can be
 * disabled.
 */
package io.zaltabex.ui.utils

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ExpandLess
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A chevron for a section that opens downwards: points down when collapsed, up when [isExpanded]. */
@Composable
fun TreeExpanderInverse(
    isExpanded: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
) {
    // With enabled false the button ignores clicks.
    IconButton(onClick = onClick, modifier = modifier.size(24.dp), enabled = enabled) {
        // The description names what a click will do, not the current state.
        Icon(
            imageVector = if (isExpanded) Icons.Filled.ExpandLess else Icons.Filled.ExpandMore,
            contentDescription = if (isExpanded) "Collapse" else "Expand",
            modifier = Modifier.size(18.dp),
        )
    }
}
