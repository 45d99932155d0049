/*
 * Enter-key handler that calls onAppStateConfirmed and consumes the event only when
 * addAppStateDialogFormValid accepts the validity state.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class FormEnterKeyConfirm3(
    private val onAppStateConfirmed: () -> Unit,
    private val isFormValid: State<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.key == Key.Enter && addAppStateDialogFormValid(isFormValid)) {
            onAppStateConfirmed()
            true
        } else {
            // For other keys, or for Enter while the form is invalid, it returns false and leaves
            // the event unconsumed.
            false
        }
}
