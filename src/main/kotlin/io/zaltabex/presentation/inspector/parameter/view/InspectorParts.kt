/*
 * Small shared building blocks for the parameter inspector: section titles, a scaled-down switch,
 * and a chip group whose items show hover and selection states. The chips keep no selection of
 * their own. The caller passes selected and reacts to onClick, while ChipsCard only lays them out
 * in a row. PaddingMode names the padding editing modes for callers to switch on.
 */
package io.zaltabex.presentation.inspector.parameter.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.presentation.view.common.Tooltip

/** How the layout inspector edits padding: one value, horizontal + vertical, or each side. */
enum class PaddingMode {
    All,
    HorizontalVertical,
    Individual,
}

/** The small upper-case title over a group of inspector rows. */
@Composable
fun SectionHeader(title: String, modifier: Modifier = Modifier) {
    // The outer padding is 12 dp on the sides and top but only 4 dp below, so the title sits
    // closer to the rows it heads than to the group above it.
    Text(
        text = title,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 10.sp,
        fontWeight = FontWeight.SemiBold,
        letterSpacing = 0.5.sp,
        modifier = modifier.fillMaxWidth().padding(start = 12.dp, end = 12.dp, top = 12.dp, bottom = 4.dp),
    )
}

/** A compact switch for an inspector row. */
@Composable
fun InspectorSwitch(checked: Boolean, onCheckedChange: (Boolean) -> Unit) {
    // Modifier.scale only draws the switch at 75 %. It does not shrink its measured size, so the
    // row still reserves the full-size switch's space.
    Switch(checked = checked, onCheckedChange = onCheckedChange, modifier = Modifier.scale(0.75f))
}

/** A rounded card holding a row of [IconChipItem]s, one of which is selected. */
@Composable
fun ChipsCard(modifier: Modifier = Modifier, content: @Composable RowScope.() -> Unit) {
    // The first padding sits outside the clipped background and the 3 dp one inside it, so the
    // chips sit 3 dp in from the card's edge and 3 dp apart from each other.
    Row(
        modifier = modifier
            .padding(horizontal = 12.dp, vertical = 4.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
            .padding(3.dp),
        horizontalArrangement = Arrangement.spacedBy(3.dp),
        verticalAlignment = Alignment.CenterVertically,
        content = content,
    )
}

/** One choice of a [ChipsCard]: [icon] (drawn with [fillModifier]) with [description] as its tooltip. */
@Composable
fun IconChipItem(
    icon: ImageVector,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
    fillModifier: Modifier = Modifier,
) {
    // One remembered source feeds both hoverable and clickable, so hover tracking survives
    // recomposition and matches the element that takes the click.
    val interactionSource = remember { MutableInteractionSource() }
    val hovered by interactionSource.collectIsHoveredAsState()
    val colors = MaterialTheme.colorScheme
    Tooltip(description) {
        Box(
            modifier = Modifier
                .size(width = 36.dp, height = 26.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(
                    when {
                        // Selection takes precedence over hover. The unselected, unhovered fill
                        // has alpha 0, so the card's background shows through.
                        selected -> colors.surface
                        hovered -> colors.surface.copy(alpha = 0.5f)
                        else -> colors.surfaceVariant.copy(alpha = 0f)
                    },
                )
                .then(if (selected) Modifier.border(0.5.dp, colors.outlineVariant, RoundedCornerShape(6.dp)) else Modifier)
                .hoverable(interactionSource)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
            contentAlignment = Alignment.Center,
        ) {
            // fillModifier is chained after size(16.dp), so the caller's modifier applies to the
            // already-sized icon.
            Icon(
                imageVector = icon,
                contentDescription = description,
                modifier = Modifier.size(16.dp).then(fillModifier),
                tint = if (selected) colors.onSurface else colors.onSurfaceVariant,
            )
        }
    }
}
