/*
 * Shows three chips for top, centre and bottom vertical alignment, with an optional heading above
 * them. No selection is stored here. The chip equal to initialValue is highlighted, and a click
 * reports the chosen wrapper through onAlignmentSelected, so the caller must save it and pass it
 * back in as initialValue.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.VerticalAlignBottom
import androidx.compose.material.icons.outlined.VerticalAlignCenter
import androidx.compose.material.icons.outlined.VerticalAlignTop
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.domain.model.parameter.wrapper.AlignmentVerticalWrapper
import io.zaltabex.presentation.view.common.Tooltip
import io.zaltabex.vertical_bottom_arrangement
import io.zaltabex.vertical_center_arrangement
import io.zaltabex.vertical_top_arrangement
import org.jetbrains.compose.resources.stringResource
import java.util.Locale

/**
 * Property editor for typed [AlignmentVerticalWrapper] values: Top, Center and Bottom chips, the
 * one equal to [initialValue] selected.
 */
@Composable
fun AlignmentVerticalPropertyEditor(
    initialValue: AlignmentVerticalWrapper?,
    onAlignmentSelected: (AlignmentVerticalWrapper) -> Unit,
    label: String? = null,
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // Locale.ROOT keeps the upper-casing the same in every user locale.
        if (label != null) {
            Text(
                text = label.uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.5.sp,
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // Each Triple pairs a wrapper with its icon and with the string resource used for both
            // the tooltip and the chip label. The list order is the chips' left-to-right order.
            listOf(
                Triple(AlignmentVerticalWrapper.Top, Icons.Outlined.VerticalAlignTop, Res.string.vertical_top_arrangement),
                Triple(AlignmentVerticalWrapper.CenterVertically, Icons.Outlined.VerticalAlignCenter, Res.string.vertical_center_arrangement),
                Triple(AlignmentVerticalWrapper.Bottom, Icons.Outlined.VerticalAlignBottom, Res.string.vertical_bottom_arrangement),
            ).forEach { (alignment, icon, descResId) ->
                val desc = stringResource(descResId)
                Tooltip(desc) {
                    // Keyed on the callback and the alignment, so the click lambda keeps its
                    // identity across recompositions until either of them changes.
                    val onClick = remember(onAlignmentSelected, alignment) { { onAlignmentSelected(alignment) } }
                    // With a null initialValue, or one equal to none of the three wrappers, no
                    // chip is shown as selected.
                    PropertyChip(icon = icon, label = desc, selected = initialValue == alignment, onClick = onClick)
                }
            }
        }
    }
}
