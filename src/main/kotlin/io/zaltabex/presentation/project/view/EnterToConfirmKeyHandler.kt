package io.zaltabex.presentation.project.view

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.key

// Confirms the dialog on Enter when the form is valid; returns whether the event was consumed.
internal class EnterToConfirmKeyHandler(
    private val isFormValid: Boolean,
    private val confirmDialog: () -> Unit
) : (KeyEvent) -> Boolean {
    /**
     * Only Enter with a valid form confirms; every other key returns false and stays unconsumed.
     */
    override fun invoke(it: KeyEvent) =
        if (it.key == Key.Enter && isFormValid) {
            confirmDialog()
            true
        } else {
            false
        }
}
