/*
 * A private key handler that ignores every key event and returns a new EventResult.
 */
package io.zaltabex.presentation.uibuilder.view

import androidx.compose.ui.input.key.KeyEvent
import io.zaltabex.presentation.view.common.EventResult

private object CanvasKeyEventNoOp : (KeyEvent) -> EventResult {
    override fun invoke(event: KeyEvent): EventResult = EventResult()
}
