/*
 * Holds composable lambdas that render localized strings from Res for a new-project dialog's
 * buttons and description placeholder, plus a content preview. Because they are properties of an
 * object, each lambda instance is created once and shared by every caller.
 */
package io.zaltabex.presentation.project.view

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import io.zaltabex.Res
import io.zaltabex.ai_create_project_alternative_manually
import io.zaltabex.ai_create_project_placeholder
import io.zaltabex.cancel
import io.zaltabex.confirm
import org.jetbrains.compose.resources.stringResource

// Shared composable lambdas for the new project dialog's buttons, placeholder and content.
internal object NewProjectDialogParts {
 /**
  * The RowScope receiver lets these lambdas go straight into a Material 3 button's content slot,
  * which runs its content in a RowScope.
  */
 val createManuallyButtonText: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.ai_create_project_alternative_manually))
 }

 val cancelButtonText: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.cancel))
 }

 val confirmButtonText: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.confirm))
 }

 /**
  * Renders the same confirm label as confirmButtonText.
  */
 val confirmButtonText2: @Composable RowScope.() -> Unit = {
  Text(stringResource(Res.string.confirm))
 }

 val descriptionPlaceholder: @Composable () -> Unit = {
  Text(
   stringResource(Res.string.ai_create_project_placeholder),
   color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.5f)
  )
 }

 // Dialog content with no-op callbacks.
 val dialogContentPreview: @Composable () -> Unit = {
  NewProjectDialogContent(
   { _, _ -> },
   { _, _ -> },
   {}
  )
 }
}
