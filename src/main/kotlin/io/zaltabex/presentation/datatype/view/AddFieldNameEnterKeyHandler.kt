/*
 * Handles key events for the field-name input. Enter runs the confirm callback and returns true
 * only when the name read through addDataFieldDialogContentFieldName is non-empty.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

internal class AddFieldNameEnterKeyHandler(
    private val onDataFieldConfirmed: () -> Unit,
    private val fieldName: MutableState<String>,
) : Function1<KeyEvent, Boolean> {
    override fun invoke(
        event: KeyEvent,
    ): Boolean =
        if (event.key == Key.Enter && addDataFieldDialogContentFieldName(fieldName).isNotEmpty()) {
            this.onDataFieldConfirmed.invoke()
            true
        } else {
            // Returning false leaves the key event unconsumed, so other handlers still see it.
            false
        }
}
