package io.zaltabex.presentation.inspector.modifier.view

import androidx.compose.runtime.Composable

// Holds the empty composable lambda used by the vertical scroll inspector.
internal object VerticalScrollModifierInspectorParts {
  /**
   * A no-op composable. Being an object val, one instance is created and shared by every use.
   */
  val emptyContent: @Composable () -> Unit = {}
}
