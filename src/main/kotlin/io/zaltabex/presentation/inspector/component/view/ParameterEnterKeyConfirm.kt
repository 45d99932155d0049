/*
 * Key handler that, on Enter with a valid form, hands the current edited parameter to the confirm
 * callback and consumes the event; in every other case it returns false.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import io.zaltabex.domain.model.project.ParameterWrapper

internal class ParameterEnterKeyConfirm(
    private val onParameterConfirmed: (ParameterWrapper<*>) -> Unit,
    private val isFormValidState: State<Boolean>,
    private val editedParameterWrapperState: MutableState<ParameterWrapper<*>>
) : (KeyEvent) -> Boolean {

    override operator fun invoke(event: KeyEvent): Boolean {
        return if (
            event.key == Key.Enter
            && isFormValidState.value
        ) {
            // The state is read when the key arrives, not at construction, so whatever was last
            // written to it is what gets confirmed, for example by a handler like
            // ColorChangeHandler.
            onParameterConfirmed(
                editedParameterWrapperState.value
            )
            true
        } else false
    }
}
