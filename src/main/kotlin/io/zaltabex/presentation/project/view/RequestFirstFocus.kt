/*
 * Moves focus to the component attached to the given focus requester.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.ui.focus.FocusRequester

private fun requestFirstFocus(first: FocusRequester) {
    first.requestFocus()
}
