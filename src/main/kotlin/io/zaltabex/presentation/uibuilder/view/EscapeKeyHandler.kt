/*
 * Handles key events for the UI builder. An Escape key-down flags the press in the shared state
 * and asks the view model to clear focus, and the event is reported as consumed.
 */
package io.zaltabex.presentation.uibuilder.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.key.key
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderContract
import io.zaltabex.presentation.uibuilder.viewmodel.UiBuilderViewModel

internal class EscapeKeyHandler(
    private val viewModel: UiBuilderViewModel,
    private val escapeWasPressed: MutableState<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean {
        // Key-up and other event types fall through to false, so each Escape press acts only once.
        if (event.type == KeyEventType.KeyDown) {
            when (event.key) {
                Key.Escape -> {
                    escapeWasPressed.value = true
                    viewModel.setEvent(UiBuilderContract.Event.OnClearFocus)
                    return true
                }
            }
        }
        // Returning false leaves the event for other handlers.
        return false
    }
}
