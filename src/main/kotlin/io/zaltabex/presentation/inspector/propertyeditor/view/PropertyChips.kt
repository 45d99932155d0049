/*
 * Draws the small square chips of the property editor and handles a click in the icon picker.
 * [PropertyChip] and [PropertyTextChip] differ only in the content they hand to the private
 * [ChipBox]. [ChipBox] owns the size, shape, colors and hover and click handling, and passes that
 * content the foreground color to draw with.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder

/** A 32dp square chip showing [icon] ([label] is its content description); selected chips are inverted. */
@Composable
fun PropertyChip(
    icon: ImageVector,
    label: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // The icon is tinted with the foreground color from [ChipBox], so it flips along with the
    // background when the chip is selected.
    ChipBox(selected, onClick) { foreground ->
        Icon(imageVector = icon, contentDescription = label, modifier = Modifier.size(16.dp), tint = foreground)
    }
}

/** Like [PropertyChip], with the short text [label] instead of an icon; [description] describes it. */
@Composable
fun PropertyTextChip(
    label: String,
    description: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    ChipBox(selected, onClick) { foreground ->
        Text(
            text = label,
            color = foreground,
            fontSize = 9.sp,
            fontWeight = FontWeight.SemiBold,
            modifier = Modifier.semantics { contentDescription = description },
        )
    }
}

/**
 * The background follows a fixed priority: selected wins over hovered, which wins over the plain
 * surface, so a hovered chip that is selected keeps its selected color.
 */
@Composable
private fun ChipBox(selected: Boolean, onClick: () -> Unit, content: @Composable (Color) -> Unit) {
    // One interaction source feeds both hoverable and clickable, so the hover state read below is
    // the one the pointer produces on this chip; remember keeps the source across recompositions.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    val colors = MaterialTheme.colorScheme
    val backgroundColor = when {
        selected -> colors.onSurface
        isHovered -> colors.surfaceVariant
        else -> colors.surface
    }
    // Clipping before the background keeps the fill inside the 7dp rounded corners; indication
    // null leaves no ripple, so the hover and selection colors are the only feedback.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(backgroundColor)
            .border(0.5.dp, if (selected) colors.onSurface else colors.outlineVariant, RoundedCornerShape(7.dp))
            .hoverable(interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // A selected chip draws surface on onSurface, the inverse of its background; otherwise the
        // content uses onSurfaceVariant on either surface or surfaceVariant.
        content(if (selected) colors.surface else colors.onSurfaceVariant)
    }
}

/** A click on an icon of the picker grid: selects [holder]; the search [filter] stays as typed. */
internal fun iconPickerItemClick(
    holder: ImageVectorHolder,
    filter: MutableState<String>,
    selected: MutableState<ImageVectorHolder?>,
) {
    // Only [selected] is written; readers of that state recompose with the new holder.
    selected.value = holder
}
