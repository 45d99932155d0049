/*
 * Confirms the name held in the shared state when Enter is pressed and the name is non-empty.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Implementing the function type lets an instance be passed wherever a (KeyEvent) -> Boolean key
 * listener is expected.
 */
class EnterConfirmKeyHandler(
  private val onNameConfirmed: (String) -> Unit,
  private val projectName: MutableState<String>,
) : (KeyEvent) -> Boolean {
  override fun invoke(event: KeyEvent): Boolean {
    // Returning true consumes Enter; an empty name leaves the event unconsumed for other handlers.
    if (event.type == KeyEventType.KeyDown && event.key == Key.Enter && projectName.value.isNotEmpty()) {
      onNameConfirmed(projectName.value)
      return true
    }
    return false
  }
}
