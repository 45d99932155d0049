/*
 * Renders an inspector picker for vertical arrangement: a row of icon chips, one per fixed
 * arrangement, an optional GAP chip, and a numeric dp field below them. Spacing mode is active
 * only when spacedByDp is non-null. In that mode the fixed chips are shown unselected and the dp
 * field appears. The composable keeps no state of its own: clicks and edits only call the
 * callbacks, so the caller must pass back an updated initialValue or spacedByDp for the display to
 * change.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerticalAlignBottom
import androidx.compose.material.icons.outlined.VerticalAlignCenter
import androidx.compose.material.icons.outlined.VerticalAlignTop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.VerticalAlignSpaceAround
import io.zaltabex.VerticalAlignSpaceBetween
import io.zaltabex.VerticalAlignSpaceEven
import io.zaltabex.domain.model.parameter.wrapper.ArrangementVerticalWrapper
import io.zaltabex.editor.validator.DpValidator
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.presentation.view.icons.ZaltaBexIcons
import io.zaltabex.ui.propertyeditor.BasicEditableTextProperty
import io.zaltabex.vertical_bottom_arrangement
import io.zaltabex.vertical_center_arrangement
import io.zaltabex.vertical_space_around_arrangement
import io.zaltabex.vertical_space_between_arrangement
import io.zaltabex.vertical_space_evenly_arrangement
import io.zaltabex.vertical_spaced_by_arrangement
import io.zaltabex.vertical_top_arrangement
import org.jetbrains.compose.resources.stringResource

@Composable
fun ArrangementVerticalPropertyEditor(
    initialValue: ArrangementVerticalWrapper?,
    spacedByDp: Float? = null,
    onArrangementSelected: (ArrangementVerticalWrapper) -> Unit,
    onSpacedByDpChanged: (Float) -> Unit = { },
    onSpacedBySelected: (() -> Unit)? = null,
) {
    // Spacing mode takes precedence over initialValue. For example, initialValue = Top with
    // spacedByDp = 8f highlights only the GAP chip.
    val isSpacedBy = spacedByDp != null
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each Triple pairs a wrapper value with its icon and label resource, and the list
            // order sets the left-to-right order of the chips.
            listOf(
                Triple(
                    ArrangementVerticalWrapper.Top,
                    Icons.Outlined.VerticalAlignTop,
                    Res.string.vertical_top_arrangement,
                ),
                Triple(
                    ArrangementVerticalWrapper.Center,
                    Icons.Outlined.VerticalAlignCenter,
                    Res.string.vertical_center_arrangement,
                ),
                Triple(
                    ArrangementVerticalWrapper.Bottom,
                    Icons.Outlined.VerticalAlignBottom,
                    Res.string.vertical_bottom_arrangement,
                ),
                Triple(
                    ArrangementVerticalWrapper.SpaceBetween,
                    ZaltaBexIcons.VerticalAlignSpaceBetween,
                    Res.string.vertical_space_between_arrangement,
                ),
                Triple(
                    ArrangementVerticalWrapper.SpaceEvenly,
                    ZaltaBexIcons.VerticalAlignSpaceEven,
                    Res.string.vertical_space_evenly_arrangement,
                ),
                Triple(
                    ArrangementVerticalWrapper.SpaceAround,
                    ZaltaBexIcons.VerticalAlignSpaceAround,
                    Res.string.vertical_space_around_arrangement,
                ),
            ).forEach { (value, icon, labelRes) ->
                val desc = stringResource(labelRes)
                // The tooltip and the chip share the same localized text, so the description is
                // resolved once per chip.
                Tooltip(text = desc) {
                    // A null initialValue leaves every fixed chip unselected, because none of the
                    // listed wrapper values is null.
                    PropertyChip(
                        icon = icon,
                        label = desc,
                        selected = !isSpacedBy && initialValue == value,
                        onClick = { onArrangementSelected(value) },
                    )
                }
            }
            // The GAP chip is offered only when the caller supplies onSpacedBySelected. Without
            // it, the dp field still appears whenever spacedByDp is passed.
            if (onSpacedBySelected != null) {
                val desc = stringResource(Res.string.vertical_spaced_by_arrangement)
                Tooltip(text = desc) {
                    PropertyTextChip(
                        label = "GAP",
                        description = desc,
                        selected = isSpacedBy,
                        onClick = onSpacedBySelected,
                    )
                }
            }
        }
        // The second row exists only in spacing mode, where the non-null check makes the later !!
        // on spacedByDp hold.
        if (isSpacedBy) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The shown text is the dp value truncated to an integer, so 12.7f displays as
                // "12". Empty text is sent as 8f; other text goes through toFloat. The remember
                // keyed on onSpacedByDpChanged reuses the same lambda across recompositions until
                // that callback changes.
                BasicEditableTextProperty(
                    value = spacedByDp!!.toInt().toString(),
                    onValueChange = remember(onSpacedByDpChanged) { { s -> onSpacedByDpChanged(s.ifEmpty { "8" }.toFloat()) } },
                    label = "",
                    modifier = Modifier.width(64.dp),
                    validator = DpValidator(true)::validate,
                    selectOnFocus = true,
                )
                // The unit suffix is plain text beside the field and is not part of the editable
                // value.
                Text(
                    "dp",
                    fontSize = 11.sp,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
    }
}
