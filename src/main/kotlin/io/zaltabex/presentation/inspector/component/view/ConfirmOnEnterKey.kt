/*
 * Key handler that confirms the form on Enter, but only while the shared validity state is true.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class ConfirmOnEnterKey(
    private val onConfirmParameter: () -> Unit,
    private val isFormValidState: State<Boolean>
) : (KeyEvent) -> Boolean {

    override operator fun invoke(event: KeyEvent): Boolean {
        return if (
            event.key == Key.Enter
            && isFormValidState.value
        ) {
            onConfirmParameter()
            // True marks the event consumed; other keys, or Enter while the form is invalid,
            // return false so the event passes on.
            true
        } else false
    }
}
