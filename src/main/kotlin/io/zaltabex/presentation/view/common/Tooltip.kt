/*
 * Wraps Material 3's TooltipBox so that a caller passes only the tooltip text and the anchored
 * content, and gets a plain tooltip placed above that content.
 */
package io.zaltabex.presentation.view.common

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.PlainTooltip
import androidx.compose.material3.Text
import androidx.compose.material3.TooltipAnchorPosition
import androidx.compose.material3.TooltipBox
import androidx.compose.material3.TooltipDefaults
import androidx.compose.material3.rememberTooltipState
import androidx.compose.runtime.Composable

/** Shows [text] in a plain Material 3 tooltip while [content] is hovered or long-pressed. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun Tooltip(text: String, content: @Composable () -> Unit) {
    // The position provider puts the tooltip above its anchor, and rememberTooltipState keeps the
    // shown or hidden state across recompositions at this call site.
    TooltipBox(
        positionProvider = TooltipDefaults.rememberTooltipPositionProvider(TooltipAnchorPosition.Above),
        tooltip = { PlainTooltip { Text(text) } },
        state = rememberTooltipState(),
        content = content,
    )
}
