/*
 * Confirms a new data field on Enter, but only when addDataFieldFormValid accepts the isFormValid
 * state; the handler then returns true, so the key event counts as consumed.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class AddFormValidEnterKeyHandler(
    private val onDataFieldConfirmed: () -> Unit,
    private val isFormValid: State<Boolean>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(
        event: KeyEvent,
    ): Boolean =
        if (event.key == Key.Enter && addDataFieldFormValid(isFormValid)) {
            this.onDataFieldConfirmed.invoke()
            true
        } else {
            // Any other key, or Enter on an invalid form, is left unconsumed.
            false
        }
}
