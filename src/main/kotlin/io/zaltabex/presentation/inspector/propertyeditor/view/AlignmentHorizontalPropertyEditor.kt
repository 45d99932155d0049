/*
 * Shows three icon chips for choosing a horizontal alignment (start, center, end), with an
 * optional uppercase caption above them. The editor keeps no selection state of its own. A chip is
 * highlighted only when initialValue equals that chip's option, and a click reports the option
 * through onAlignmentSelected. The highlight therefore moves only after the caller passes the new
 * value back in.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.AlignHorizontalLeft
import androidx.compose.material.icons.automirrored.outlined.AlignHorizontalRight
import androidx.compose.material.icons.outlined.AlignHorizontalCenter
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.align_horizontal_start
import io.zaltabex.arrangement_horizontal_center
import io.zaltabex.arrangement_horizontal_end
import io.zaltabex.domain.model.parameter.wrapper.AlignmentHorizontalWrapper
import io.zaltabex.presentation.view.common.Tooltip
import org.jetbrains.compose.resources.stringResource
import java.util.Locale

/**
 * Property editor for typed [AlignmentHorizontalWrapper] values.
 */
@Composable
fun AlignmentHorizontalPropertyEditor(
    initialValue: AlignmentHorizontalWrapper?,
    onAlignmentSelected: (AlignmentHorizontalWrapper) -> Unit,
    label: String? = null
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // With a null label no caption is drawn, and the column holds just the chip row.
        if (label != null) {
            // Locale.ROOT makes the uppercasing independent of the device locale, so a Turkish
            // locale, for example, does not change how the letter i is rendered.
            Text(
                text = label.uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.5.sp
            )
        }
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
            // The list order sets the left-to-right chip order. Each triple's string resource
            // serves both as the tooltip text and as the chip label.
            val options = listOf(
                Triple(AlignmentHorizontalWrapper.Start, Icons.AutoMirrored.Outlined.AlignHorizontalLeft, Res.string.align_horizontal_start),
                Triple(AlignmentHorizontalWrapper.CenterHorizontally, Icons.Outlined.AlignHorizontalCenter, Res.string.arrangement_horizontal_center),
                Triple(AlignmentHorizontalWrapper.End, Icons.AutoMirrored.Outlined.AlignHorizontalRight, Res.string.arrangement_horizontal_end)
            )
            options.forEach { (alignment, icon, descResId) ->
                val desc = stringResource(descResId)
                Tooltip(desc) {
                    // Keying remember on the callback and the alignment means a new click lambda
                    // is built only when one of those two changes.
                    val onClick = remember(onAlignmentSelected, alignment) { { onAlignmentSelected(alignment) } }
                    // Selection is plain equality against initialValue, so a null initialValue
                    // leaves all three chips unselected.
                    PropertyChip(
                        icon = icon,
                        label = desc,
                        selected = initialValue == alignment,
                        onClick = onClick
                    )
                }
            }
        }
    }
}
