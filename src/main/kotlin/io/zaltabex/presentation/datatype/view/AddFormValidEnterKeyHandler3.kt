/*
 * Reacts to Enter by invoking the confirm callback, provided addDataFieldFormValid approves the
 * isFormValid state, and returns whether it acted.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class AddFormValidEnterKeyHandler3(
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
            // False means the key event was not consumed and can propagate further.
            false
        }
}
