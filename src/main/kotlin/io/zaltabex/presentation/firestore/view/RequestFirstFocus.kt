/*
 * Moves focus to the component attached to the given FocusRequester, from a coroutine.
 */
package io.zaltabex.presentation.firestore.view

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestFirstFocus(first: FocusRequester) {
    first.requestFocus()
}
