/*
 * Lists every palette trait as a tile in an adaptive grid, and each tile serves both as a click
 * target and as a drag source. While dragging, the tile tracks its own window position, the
 * pointer's start point and the movement so far. It shows a translucent, zoom-scaled copy of
 * itself in a popup that follows the pointer. On release it reports the window-space drop point
 * through PaletteNodeCallbacks. Clicks and drops are the only callbacks; the project parameter is
 * not read.
 */
package io.zaltabex.presentation.palette.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInWindow
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import io.zaltabex.domain.model.palette.PaletteNodeCallbacks
import io.zaltabex.domain.model.parameter.ComposeTrait
import io.zaltabex.domain.model.parameter.paletteTraits
import io.zaltabex.domain.model.project.Project
import io.zaltabex.ui.zoomablecontainer.ZoomableContainerStateHolder
import kotlin.math.roundToInt

/**
 * The component palette: a click on a component adds it to the focused container, a drag drops it
 * where it is let go on the canvas ([PaletteNodeCallbacks]). The dragged preview follows the
 * canvas zoom of [zoomableContainerStateHolder].
 */
@Suppress("UNUSED_PARAMETER")
@Composable
fun PaletteTab(
    project: Project,
    paletteNodeCallbacks: PaletteNodeCallbacks,
    zoomableContainerStateHolder: ZoomableContainerStateHolder,
    modifier: Modifier = Modifier,
) {
    // The title sits above the grid and both fill the tab.
    Column(modifier.fillMaxSize().padding(8.dp)) {
        Text("Componentes", style = MaterialTheme.typography.titleSmall, modifier = Modifier.padding(bottom = 8.dp))
        // Adaptive(72.dp) fits as many columns of at least 72 dp as the width allows: 300 dp holds
        // four (4 × 72 + 3 × 4 gaps).
        LazyVerticalGrid(
            columns = GridCells.Adaptive(72.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Lazy grid keys must be unique, so each trait needs a distinct iconText. The zoom is
            // read here and passed to every tile.
            items(paletteTraits(), key = { it.iconText() }) { trait ->
                DraggablePaletteItem(trait, paletteNodeCallbacks, zoomableContainerStateHolder.scale)
            }
        }
    }
}

/**
 * Remembered state is per tile, so only the dragged tile shows a preview.
 */
@Composable
private fun DraggablePaletteItem(trait: ComposeTrait, callbacks: PaletteNodeCallbacks, scale: Float) {
    // The tile's top-left corner in window coordinates, refreshed on every layout pass, so a drop
    // still lands right after scrolling.
    var origin by remember { mutableStateOf(Offset.Zero) }
    // The pointer's position inside the tile when the drag began. Non-null means a drag is under
    // way, and it drives the popup below.
    var dragStart by remember { mutableStateOf<Offset?>(null) }
    // Total pointer movement since drag start, reset at each new drag.
    var dragOffset by remember { mutableStateOf(Offset.Zero) }
    // Click and drag live together: detectDragGestures starts only once the pointer passes touch
    // slop, so a tap without movement reaches clickable. pointerInput is keyed by trait, so the
    // detector restarts if the tile is reused for another trait.
    Box(
        modifier = Modifier
            .testTag("Palette/${trait.iconText()}")
            .onGloballyPositioned { origin = it.positionInWindow() }
            .clickable { callbacks.onNodeClicked(trait) }
            .pointerInput(trait) {
                // The drop point is origin + start + offset in window space: origin (100, 200),
                // start (10, 20) and offset (50, -5) give (160, 215). Consuming each change keeps
                // the grid from scrolling during the drag. A cancel clears the drag without a
                // drop.
                detectDragGestures(
                    onDragStart = { start ->
                        dragStart = start
                        dragOffset = Offset.Zero
                    },
                    onDrag = { change, amount ->
                        change.consume()
                        dragOffset += amount
                    },
                    onDragEnd = {
                        dragStart?.let { callbacks.onNodeDropped(trait, origin + it + dragOffset) }
                        dragStart = null
                    },
                    onDragCancel = { dragStart = null },
                )
            },
    ) {
        // Only the tile itself carries a content description; the preview below sets none.
        PaletteIcon(imageVector = trait.icon(), iconText = trait.iconText(), contentDescription = trait.iconText())
        // The popup is placed relative to this Box, so start plus offset puts its top-left corner
        // at the pointer. It takes no focus, so keyboard focus stays where it was.
        dragStart?.let { start ->
            // The dragged preview, drawn above everything at the pointer.
            Popup(
                offset = IntOffset((start.x + dragOffset.x).roundToInt(), (start.y + dragOffset.y).roundToInt()),
                properties = PopupProperties(focusable = false),
            ) {
                // Scaling by the canvas zoom previews the component at the size it will have on
                // the canvas; alpha 0.7 keeps what lies beneath visible.
                Box(Modifier.scale(scale).alpha(0.7f)) {
                    PaletteIcon(imageVector = trait.icon(), iconText = trait.iconText(), contentDescription = null)
                }
            }
        }
    }
}

/** One palette entry: the component's icon over its name. */
@Composable
fun PaletteIcon(
    imageVector: ImageVector,
    iconText: String,
    contentDescription: String?,
    modifier: Modifier = Modifier,
) {
    // A 72 dp square, the grid's minimum cell. clip comes before background, so the fill gets the
    // rounded corners.
    Column(
        modifier = modifier
            .size(72.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(MaterialTheme.colorScheme.surfaceContainerHigh)
            .padding(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        Icon(imageVector, contentDescription = contentDescription, modifier = Modifier.size(24.dp))
        // Long names are cut to one line with an ellipsis, so every tile keeps the same height.
        Text(
            iconText,
            style = MaterialTheme.typography.labelSmall,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
