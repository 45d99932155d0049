/*
 * Confirms the dialog on Enter only when the form is valid, returning true when it consumes the
 * event; validity is fixed when the handler is built.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

private class EnterToConfirmKeyHandler2(
    private val isFormValid: Boolean,
    private val confirmDialog: () -> Unit
) : (KeyEvent) -> Boolean {
    override fun invoke(it: KeyEvent) =
        if (it.key == Key.Enter && isFormValid) {
            confirmDialog()
            true
        } else {
            false
        }
}
