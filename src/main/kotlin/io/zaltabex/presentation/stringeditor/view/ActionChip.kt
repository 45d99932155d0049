/*
 * Provides a small rounded, outlined button row for the string editor's toolbar. The caller
 * supplies the chip's content, and the enabled flag controls both whether it responds to clicks
 * and how opaque it is.
 */
package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/**
 * A small outlined chip of the string editor's toolbar; [content] is its icon and label. A
 * disabled chip is dimmed and ignores clicks.
 */
@Composable
fun ActionChip(
    enabled: Boolean,
    onClick: () -> Unit,
    content: @Composable RowScope.() -> Unit,
) {
    // Clip comes before clickable, so the ripple stays inside the rounded corners. When enabled is
    // false, clickable ignores presses and the chip is drawn at 0.4 alpha. Padding is applied
    // last, so the whole chip, padding included, responds to a tap.
    Row(
        modifier = Modifier
            .height(28.dp)
            .clip(RoundedCornerShape(7.dp))
            .border(0.5.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(7.dp))
            .clickable(enabled = enabled, onClick = onClick)
            .alpha(if (enabled) 1f else 0.4f)
            .padding(horizontal = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}
