/*
 * Confirms on Enter: when addAppStateDialogFormValid passes for the validity state,
 * onAppStateConfirmed runs and returning true consumes the event.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class FormEnterKeyConfirm1(
    private val onAppStateConfirmed: () -> Unit,
    private val isFormValid: State<Boolean>,
) : (KeyEvent) -> Boolean {
    override fun invoke(event: KeyEvent): Boolean =
        if (event.key == Key.Enter && addAppStateDialogFormValid(isFormValid)) {
            onAppStateConfirmed()
            true
        } else {
            // Other keys, or Enter while the form is invalid, return false, so the event is not
            // consumed.
            false
        }
}
