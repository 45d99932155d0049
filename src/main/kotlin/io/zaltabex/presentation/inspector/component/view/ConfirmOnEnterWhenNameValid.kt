/*
 * Key handler that confirms on Enter only when the latest parameter-name validation result is a
 * ValidateResult.Success; validity comes from that result rather than from a boolean flag.
 */
package io.zaltabex.presentation.inspector.component.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key
import io.zaltabex.editor.validator.ValidateResult

internal class ConfirmOnEnterWhenNameValid(
    private val onConfirmParameter: () -> Unit,
    private val parameterNameValidateResultState: MutableState<ValidateResult>
) : (KeyEvent) -> Boolean {

    override operator fun invoke(event: KeyEvent): Boolean {
        return if (
            event.key == Key.Enter
            && parameterNameValidateResultState.value is ValidateResult.Success
        ) {
            onConfirmParameter()
            true
        } else false
    }
}
