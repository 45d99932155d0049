/*
 * Draws one cell of an icon picker grid: it looks up the icon at the given index, compares it with
 * the shared selected-icon state, and picks background, border and content colors from selection
 * first, then hover. A click hands the item, the filter state and the selection state to
 * iconPickerItemClick. The cell shows a tinted image above its one-line name.
 */
package io.zaltabex.presentation.inspector.propertyeditor.view

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.onClick
import androidx.compose.foundation.shape.RoundedCornerShape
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import io.zaltabex.presentation.view.icons.materialicons.ImageVectorHolder

/**
 * The invoke operator extends LazyGridItemScope, so grid item content can call an instance
 * directly with an index.
 */
class IconPickerItem(
    private val items: List<ImageVectorHolder>,
    private val selectedIcon: MutableState<ImageVectorHolder?>,
    private val filter: MutableState<String>
) {
    @OptIn(ExperimentalFoundationApi::class)
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The index must lie within items, otherwise the list lookup throws.
        val iconItem = items[index]
        // Reading selectedIcon.value here means the cell recomposes whenever the shared selection
        // changes.
        val selected = selectedIcon.value == iconItem
        // The interaction source is remembered so hover tracking survives recomposition, and
        // hoverable below feeds it.
        val interaction = remember { MutableInteractionSource() }
        val hovered by interaction.collectIsHoveredAsState()
        // The lambda is keyed on iconItem, so it is rebuilt only when this cell shows a different
        // icon.
        val onClick = remember(iconItem) {
            { iconPickerItemClick(iconItem, filter, selectedIcon) }
        }
        // Selected takes precedence over hovered in all three color choices. For example, a cell
        // that is both selected and hovered still fills with onSurface.
        val backgroundColor = when {
            selected -> MaterialTheme.colorScheme.onSurface
            hovered -> MaterialTheme.colorScheme.surfaceVariant
            else -> Color.Transparent
        }
        val borderColor = when {
            selected -> MaterialTheme.colorScheme.onSurface
            hovered -> MaterialTheme.colorScheme.outlineVariant
            else -> Color.Transparent
        }
        // When selected, content switches to surface so the icon and label stay readable on the
        // onSurface fill.
        val contentColor = when {
            selected -> MaterialTheme.colorScheme.surface
            hovered -> MaterialTheme.colorScheme.onSurface
            else -> MaterialTheme.colorScheme.onSurfaceVariant
        }
        // Padding comes first, so the 3dp gap lies outside the clipped, hoverable and clickable
        // area. Clipping before background keeps the fill within the same 8dp rounded corners as
        // the border.
        Column(
            modifier = Modifier
                .padding(3.dp)
                .fillMaxWidth()
                .height(72.dp)
                .clip(RoundedCornerShape(8.dp))
                .background(backgroundColor)
                .border(
                    width = 0.5.dp,
                    color = borderColor,
                    shape = RoundedCornerShape(8.dp)
                )
                .hoverable(interaction)
                .onClick(onClick = onClick),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally

        ) {
            // A 32dp box minus 4dp padding on each side leaves 24dp for the vector.
            Image(
                imageVector = iconItem.imageVector,
                contentDescription = iconItem.name,
                modifier = Modifier
                    .size(32.dp)
                    .padding(4.dp),
                contentScale = ContentScale.FillWidth,
                colorFilter = ColorFilter.tint(contentColor)
            )
            // With no wrap, one line and ellipsis, long names cannot push past the 72dp cell
            // height.
            Text(
                text = iconItem.name,
                modifier = Modifier.padding(horizontal = 4.dp),
                color = contentColor,
                fontSize = 9.sp,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}
