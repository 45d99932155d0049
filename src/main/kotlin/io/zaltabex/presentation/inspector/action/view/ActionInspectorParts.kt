/*
 * Provides one composable lambda that shows a localized string as small, muted text in the action
 * inspector.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

import io.zaltabex.Res
import io.zaltabex.edit_actions_with_editor

import org.jetbrains.compose.resources.stringResource

/**
 * Because the lambda is stored in an object field, every caller gets the same instance rather than
 * a new one on each composition.
 */
object ActionInspectorParts {
  // Small hint text telling the user that actions are edited in the editor.
  internal val editActionsHint: @Composable () -> Unit = {
    val hint = stringResource(
          resource = Res.string.edit_actions_with_editor,
        )
    Text(text = hint,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        fontSize = 11.sp,
        )
  }
}
