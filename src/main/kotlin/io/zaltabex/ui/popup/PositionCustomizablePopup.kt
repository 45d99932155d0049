package io.zaltabex.ui.popup

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import io.zaltabex.ui.LocalOnAllDialogsClosed
import io.zaltabex.ui.LocalOnAnyDialogIsShown
import androidx.compose.runtime.DisposableEffect

/**
 * A focusable popup drawn as a card: placed by [positionProvider] (centred in the window when null),
 * closed by [onDismissRequest] on an outside click; [onKeyEvent] sees the keys first (Escape, Enter).
 */
@Composable
fun PositionCustomizablePopup(
    positionProvider: PopupPositionProvider? = null,
    onDismissRequest: () -> Unit,
    onKeyEvent: ((KeyEvent) -> Boolean)? = null,
    content: @Composable () -> Unit,
) {
    val onAnyDialogIsShown = LocalOnAnyDialogIsShown.current
    val onAllDialogsClosed = LocalOnAllDialogsClosed.current
    DisposableEffect(Unit) {
        onAnyDialogIsShown()
        onDispose { onAllDialogsClosed() }
    }
    val card: @Composable () -> Unit = {
        Surface(
            shape = RoundedCornerShape(10.dp),
            tonalElevation = 3.dp,
            shadowElevation = 8.dp,
            color = MaterialTheme.colorScheme.surface,
        ) {
            Box(Modifier.padding(4.dp)) { content() }
        }
    }
    Popup(
        popupPositionProvider = positionProvider ?: CenterOfWindowPositionProvider,
        onDismissRequest = onDismissRequest,
        properties = PopupProperties(focusable = true),
        onPreviewKeyEvent = onKeyEvent ?: { false },
        onKeyEvent = { false },
        content = card,
    )
}

private object CenterOfWindowPositionProvider : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ) = IntOffset(
        ((windowSize.width - popupContentSize.width) / 2).coerceAtLeast(0),
        ((windowSize.height - popupContentSize.height) / 2).coerceAtLeast(0),
    )
}

/**
 * Places a popup to the left of the panel it is opened from (the inspector), [horizontalMargin] px
 * away, top-aligned with the anchor and kept inside the window.
 */
class LeftOfPanelPositionProvider(private val horizontalMargin: Int = 0) : PopupPositionProvider {
    override fun calculatePosition(
        anchorBounds: IntRect,
        windowSize: IntSize,
        layoutDirection: LayoutDirection,
        popupContentSize: IntSize,
    ): IntOffset {
        val x = (anchorBounds.left - popupContentSize.width - horizontalMargin)
            .coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
        val y = anchorBounds.top.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
        return IntOffset(x, y)
    }
}
