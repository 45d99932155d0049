package io.zaltabex.presentation.stringeditor.view

import androidx.compose.ui.focus.FocusRequester

/**
 * Requests focus for the input of the add-new-resource dialog.
 */
internal suspend fun requestNewResourceFocus(focusRequester: FocusRequester) {
    // Throws IllegalStateException if the requester is not yet attached to a focusable input.
    focusRequester.requestFocus()
}
