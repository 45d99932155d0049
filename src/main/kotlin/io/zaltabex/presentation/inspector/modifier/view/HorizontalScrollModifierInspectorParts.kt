package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.runtime.Composable

// Holds the empty composable lambda used by the horizontal scroll inspector.
internal object HorizontalScrollModifierInspectorParts {
  /**
   * A no-op composable. As a val in an object, it is built once and then reused.
   */
  val emptyContent: @Composable () -> Unit = {}
}
