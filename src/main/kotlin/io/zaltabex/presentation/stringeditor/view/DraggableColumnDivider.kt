package io.zaltabex.presentation.stringeditor.view

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.PointerIcon
import androidx.compose.ui.input.pointer.pointerHoverIcon
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import java.awt.Cursor

/** Width of a column divider, in the header and in every row, so the columns line up. */
internal val ColumnDividerWidth = 8.dp

/**
 * The handle between two header cells: dragging it sideways reports the distance to [onDrag],
 * which widens or narrows the column on its left. Its line thickens while hovered.
 */
@Composable
internal fun DraggableColumnDivider(
    onDrag: (Dp) -> Unit,
    modifier: Modifier = Modifier,
) {
    val isHovered = remember { mutableStateOf(false) }
    val density = LocalDensity.current
    val currentOnDrag by rememberUpdatedState(onDrag)
    val dragState = rememberDraggableState { delta -> currentOnDrag(with(density) { delta.toDp() }) }
    Box(
        modifier = modifier
            .width(ColumnDividerWidth)
            .fillMaxHeight()
            .pointerHoverIcon(PointerIcon(Cursor(Cursor.E_RESIZE_CURSOR)))
            .pointerInput(Unit) { awaitPointerEventScope { trackDividerHover(isHovered) } }
            .draggable(state = dragState, orientation = Orientation.Horizontal),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .fillMaxHeight()
                .width(if (isHovered.value) 2.dp else 0.5.dp)
                .background(
                    if (isHovered.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                ),
        )
    }
}
