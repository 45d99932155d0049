/*
 * Enter-key handler: if addAppStateDialogFormValid accepts the validity state, it calls
 * onAppStateConfirmed and returns true to consume the event.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class FormEnterKeyConfirm2(
    private val onAppStateConfirmed: () -> Unit,
    private val isFormValid: State<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.key == Key.Enter && addAppStateDialogFormValid(isFormValid)) {
            onAppStateConfirmed()
            true
        } else {
            // Any other key, or Enter on an invalid form, yields false, so the event goes on to
            // other handlers.
            false
        }
}
