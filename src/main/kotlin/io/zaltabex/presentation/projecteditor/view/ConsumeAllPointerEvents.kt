/*
 * Consumes every pointer change forever, until the coroutine is cancelled.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass

internal suspend fun AwaitPointerEventScope.consumeAllPointerEvents() {
    while (true) {
        // The Initial pass comes before the Main pass, so child handlers get changes that are
        // already consumed.
        val event = awaitPointerEvent(pass = PointerEventPass.Initial)
        event.changes.forEach {
            it.consume()
        }
    }
}
