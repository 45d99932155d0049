/*
 * Renders an alignment picker made of an optional uppercased caption above a 3x3 grid of chips,
 * one for each of the nine AlignmentWrapper positions. Each chip gets a directional icon and a
 * localized description, and that description is used both as the tooltip text and as the chip's
 * description argument. Which chip is selected comes only from comparing it with initialValue, so
 * the composable keeps no state of its own. A click reports that chip's alignment through
 * onAlignmentSelected, and the caller must pass the new value back in for the highlight to move.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.East
import androidx.compose.material.icons.outlined.FilterCenterFocus
import androidx.compose.material.icons.outlined.NorthEast
import androidx.compose.material.icons.outlined.North
import androidx.compose.material.icons.outlined.NorthWest
import androidx.compose.material.icons.outlined.SouthEast
import androidx.compose.material.icons.outlined.South
import androidx.compose.material.icons.outlined.SouthWest
import androidx.compose.material.icons.outlined.West
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import io.zaltabex.Res
import io.zaltabex.alignment_bottom_center
import io.zaltabex.alignment_bottom_end
import io.zaltabex.alignment_bottom_start
import io.zaltabex.alignment_center
import io.zaltabex.alignment_center_end
import io.zaltabex.alignment_center_start
import io.zaltabex.alignment_top_center
import io.zaltabex.alignment_top_end
import io.zaltabex.alignment_top_start
import io.zaltabex.domain.model.parameter.wrapper.AlignmentWrapper
import io.zaltabex.presentation.view.common.Tooltip
import org.jetbrains.compose.resources.stringResource

/**
 * A 3x3 grid of icon chips for selecting an alignment, with an optional label above it.
 */
@Composable
fun AlignmentPropertyEditor(
    initialValue: AlignmentWrapper?, onAlignmentSelected: (AlignmentWrapper) -> Unit, label: String? = null
) {
    // The outer column puts 4.dp between the caption and the grid and left-aligns both.
    Column(
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // With a null label no caption is emitted, so the grid starts at the top with no leading
        // gap.
        if (label != null) {
            // The caption is uppercased when rendered, so "Content alignment" displays as "CONTENT
            // ALIGNMENT".
            Text(
                text = label.uppercase(),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontSize = 10.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.5.sp,
            )
        }

        // Rows run top, center, bottom and items run start, center, end, so each entry's list
        // position matches its place on screen. Each Triple pairs an alignment with its compass
        // icon and description resource.
        val rows = listOf(
            listOf(
                Triple(AlignmentWrapper.TopStart, Icons.Outlined.NorthWest, Res.string.alignment_top_start),
                Triple(AlignmentWrapper.TopCenter, Icons.Outlined.North, Res.string.alignment_top_center),
                Triple(AlignmentWrapper.TopEnd, Icons.Outlined.NorthEast, Res.string.alignment_top_end)
            ), listOf(
                Triple(AlignmentWrapper.CenterStart, Icons.Outlined.West, Res.string.alignment_center_start),
                Triple(AlignmentWrapper.Center, Icons.Outlined.FilterCenterFocus, Res.string.alignment_center),
                Triple(AlignmentWrapper.CenterEnd, Icons.Outlined.East, Res.string.alignment_center_end)
            ), listOf(
                Triple(AlignmentWrapper.BottomStart, Icons.Outlined.SouthWest, Res.string.alignment_bottom_start),
                Triple(AlignmentWrapper.BottomCenter, Icons.Outlined.South, Res.string.alignment_bottom_center),
                Triple(AlignmentWrapper.BottomEnd, Icons.Outlined.SouthEast, Res.string.alignment_bottom_end)
            )
        )

        // Rows and chips both use 6.dp spacing, which keeps the grid gaps even in both directions.
        Column(
            verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.Start
        ) {
            // Each inner list of three becomes one Row, so the three lists form the 3x3 grid.
            rows.forEach { rowItems ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    rowItems.forEach { (alignment, icon, descRes) ->
                        val desc = stringResource(descRes)
                        // Each chip is wrapped in a Tooltip that carries the same localized
                        // description.
                        Tooltip(desc) {
                            // A chip is selected only when initialValue equals its alignment, so a
                            // null initialValue highlights none. The lambda captures this
                            // iteration's alignment, so each chip reports its own position.
                            PropertyChip(icon, desc, initialValue == alignment, { onAlignmentSelected(alignment) })
                        }
                    }
                }
            }
        }
    }
}
