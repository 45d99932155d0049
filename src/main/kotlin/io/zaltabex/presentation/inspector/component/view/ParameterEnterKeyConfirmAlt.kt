/*
 * Confirms the edited parameter on Enter: when the validity state is true, it passes the wrapper
 * currently held in the edited state to onParameterConfirmed and returns true.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import io.zaltabex.domain.model.project.ParameterWrapper

internal class ParameterEnterKeyConfirmAlt(
    private val onParameterConfirmed: (ParameterWrapper<*>) -> Unit,
    private val isFormValidState: State<Boolean>,
    private val editedParameterWrapperState: MutableState<ParameterWrapper<*>>
) : (KeyEvent) -> Boolean {

    override operator fun invoke(event: KeyEvent): Boolean {
        // Both checks run for each event; Enter on an invalid form returns false, so the key is
        // not consumed and the callback is skipped.
        return if (
            event.key == Key.Enter
            && isFormValidState.value
        ) {
            onParameterConfirmed(
                editedParameterWrapperState.value
            )
            true
        } else false
    }
}
