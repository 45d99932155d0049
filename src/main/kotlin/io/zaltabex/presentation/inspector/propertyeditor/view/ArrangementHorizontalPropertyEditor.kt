/*
 * Renders an inspector editor for a horizontal arrangement: a row of six preset icon chips, an
 * optional GAP chip and, when a spacing value is present, a numeric dp field. No selection state
 * is held here; the caller passes in the current wrapper and spacing and receives choices through
 * onArrangementSelected, onSpacedBySelected and onSpacedByDpChanged, so the view changes only
 * after the caller feeds new values back. A non-null spacedByDp means spaced-by mode, which
 * deselects every preset and selects the GAP chip. ArrangementChip draws each preset as a 32 dp
 * rounded square whose colours follow its selected and hover state.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AlignHorizontalLeft
import androidx.compose.material.icons.automirrored.outlined.AlignHorizontalRight
import androidx.compose.material.icons.outlined.AlignHorizontalCenter
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.zaltabex.HorizontalAlignJustifySpaceAround
import io.zaltabex.HorizontalAlignJustifySpaceBetween
import io.zaltabex.HorizontalAlignJustifySpaceEven
import io.zaltabex.Res
import io.zaltabex.arrangement_horizontal_center
import io.zaltabex.arrangement_horizontal_end
import io.zaltabex.arrangement_horizontal_start
import io.zaltabex.horizontal_arrangement
import io.zaltabex.horizontal_space_around_arrangement
import io.zaltabex.horizontal_space_between_arrangement
import io.zaltabex.horizontal_space_evenly_arrangement
import io.zaltabex.horizontal_spaced_by_arrangement
import io.zaltabex.domain.model.parameter.wrapper.ArrangementHorizontalWrapper
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.icons.ZaltaBexIcons
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty

import org.jetbrains.compose.resources.stringResource

/**
 * Both callbacks are nullable: leaving onSpacedBySelected null hides the GAP chip, while
 * onSpacedByDpChanged defaults to a no-op, so gap edits do nothing unless the caller supplies a
 * handler.
 */
@Composable
fun ArrangementHorizontalPropertyEditor(
    initialValue: ArrangementHorizontalWrapper?,
    spacedByDp: Float? = null,
    onArrangementSelected: (ArrangementHorizontalWrapper) -> Unit,
    onSpacedByDpChanged: ((Float) -> Unit)? = {},
    onSpacedBySelected: (() -> Unit)? = null,
) {
    // Spacing mode depends only on whether spacedByDp is present, not on initialValue; for
    // example, initialValue = Center with spacedByDp = 12f highlights only GAP and shows the field
    // with 12.
    val isSpacedBy = spacedByDp != null
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(Res.string.horizontal_arrangement).uppercase(),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            fontSize = 10.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.5.sp,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // List order fixes the chip order from left to right; each Triple pairs the wrapper
            // passed back on click with its icon and the string resource used for both the tooltip
            // and the content description.
            listOf(
                Triple(
                    ArrangementHorizontalWrapper.Start,
                    Icons.AutoMirrored.Outlined.AlignHorizontalLeft,
                    Res.string.arrangement_horizontal_start
                ),
                Triple(
                    ArrangementHorizontalWrapper.Center,
                    Icons.Outlined.AlignHorizontalCenter,
                    Res.string.arrangement_horizontal_center
                ),
                Triple(
                    ArrangementHorizontalWrapper.End,
                    Icons.AutoMirrored.Outlined.AlignHorizontalRight,
                    Res.string.arrangement_horizontal_end
                ),
                Triple(
                    ArrangementHorizontalWrapper.SpaceBetween,
                    ZaltaBexIcons.HorizontalAlignJustifySpaceBetween,
                    Res.string.horizontal_space_between_arrangement
                ),
                Triple(
                    ArrangementHorizontalWrapper.SpaceEvenly,
                    ZaltaBexIcons.HorizontalAlignJustifySpaceEven,
                    Res.string.horizontal_space_evenly_arrangement
                ),
                Triple(
                    ArrangementHorizontalWrapper.SpaceAround,
                    ZaltaBexIcons.HorizontalAlignJustifySpaceAround,
                    Res.string.horizontal_space_around_arrangement
                ),
            ).forEach { (value, icon, labelRes) ->
                val label = stringResource(labelRes)
                Tooltip(text = label) {
                    // The remembered lambda is keyed on the callback and the wrapper, so each chip
                    // keeps the same onClick instance across recompositions until one of them
                    // changes; a preset shows as selected only when spaced-by mode is off and it
                    // equals initialValue.
                    ArrangementChip(
                        icon = icon,
                        contentDescription = label,
                        selected = !isSpacedBy && initialValue == value,
                        onClick = remember(onArrangementSelected, value) { { onArrangementSelected(value) } },
                    )
                }
            }

            // The GAP chip appears only when the caller can handle switching to spaced-by mode,
            // and its selection mirrors isSpacedBy, so it stays highlighted for any spacing value,
            // including 0f.
            if (onSpacedBySelected != null) {
                val label = stringResource(Res.string.horizontal_spaced_by_arrangement)
                Tooltip(text = label) {
                    PropertyTextChip(
                        label = "GAP",
                        description = label,
                        selected = isSpacedBy,
                        onClick = onSpacedBySelected,
                    )
                }
            }
        }

        // spacedByDp!! below cannot fail because this block runs only when isSpacedBy is true;
        // toInt truncates toward zero, so 12.9f is displayed as "12".
        if (isSpacedBy) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                val validator = DpValidator(isPositiveValue = true)
                // Hands the validate method of a DpValidator built with isPositiveValue = true to
                // BasicEditableTextProperty as a function reference for checking the typed text.
                val isDpValid = remember(validator) { validator::validate }
                BasicEditableTextProperty(
                    value = spacedByDp!!.toInt().toString(),
                    onValueChange = remember(onSpacedByDpChanged) {
                        // An empty field falls back to a gap of 8
                        { text -> onSpacedByDpChanged?.invoke(if (text.isEmpty()) 8f else text.toFloat()) }
                    },
                    suffix = "",
                    modifier = Modifier.width(64.dp),
                    validator = isDpValid,
                )
                // The unit label sits outside the text field, whose own suffix is left empty.
                Text(
                    text = "dp",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 11.sp,
                )
            }
        }
    }
}

/**
 * Purely presentational chip: selection is decided by the caller, and only hover state is tracked
 * locally.
 */
@Composable
private fun ArrangementChip(
    icon: ImageVector,
    contentDescription: String,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // One interaction source feeds both hoverable and clickable, so the hover state read below
    // comes from the same pointer interactions that drive clicks.
    val interactionSource = remember { MutableInteractionSource() }
    val isHovered by interactionSource.collectIsHoveredAsState()
    // Selection takes priority over hover: a selected chip keeps the onSurface fill even under the
    // pointer, and only unselected chips switch to surfaceVariant on hover.
    val backgroundColor = when {
        selected -> MaterialTheme.colorScheme.onSurface
        isHovered -> MaterialTheme.colorScheme.surfaceVariant
        else -> MaterialTheme.colorScheme.surface
    }
    val borderColor = when {
        selected -> MaterialTheme.colorScheme.onSurface
        else -> MaterialTheme.colorScheme.outlineVariant
    }
    // Clipping comes before background so the fill follows the 7 dp rounded corners, and
    // indication = null removes the click ripple, leaving the colour change as the only visual
    // feedback.
    Box(
        modifier = Modifier
            .size(32.dp)
            .clip(RoundedCornerShape(7.dp))
            .background(backgroundColor)
            .border(0.5.dp, borderColor, RoundedCornerShape(7.dp))
            .hoverable(interactionSource)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // The tint inverts with selection so the icon stays visible against the onSurface fill of
        // a selected chip.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            modifier = Modifier.size(16.dp),
            tint = if (selected) MaterialTheme.colorScheme.surface else MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
