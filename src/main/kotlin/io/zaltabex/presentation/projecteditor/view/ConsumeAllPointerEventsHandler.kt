/*
 * A stateless pointer-input handler that opens an event scope and runs consumeAllPointerEvents in
 * it, blocking input until cancelled.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private object ConsumeAllPointerEventsHandler : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        awaitPointerEventScope {
            consumeAllPointerEvents()
        }
    }
}
