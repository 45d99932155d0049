/*
 * Moves focus to the given field when invoke is called.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.ui.focus.FocusRequester

class FocusFirstFieldEffect(
  private val first: FocusRequester,
) {
  fun invoke() {
    first.requestFocus()
  }
}
