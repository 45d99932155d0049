/*
 * Asks the given FocusRequester for focus; it is declared suspend so coroutine effects can call
 * it.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestDataTypeFromJsonFocus(first: FocusRequester) {
    first.requestFocus()
}
