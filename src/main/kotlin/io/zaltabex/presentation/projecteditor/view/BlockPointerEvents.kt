package io.zaltabex.presentation.projecteditor.view

import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Consumes every pointer event that reaches this element before its children see it, until the
 * pointer input is cancelled: the read-only overlay uses it to keep a Viewer's clicks off the editor.
 */
suspend fun PointerInputScope.blockPointerEvents() {
    awaitPointerEventScope {
        consumeAllPointerEvents()
    }
}
