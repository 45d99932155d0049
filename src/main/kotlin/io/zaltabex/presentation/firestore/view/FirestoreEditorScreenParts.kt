/*
 * Provides a shared composable label for the Firestore editor screen.
 */
package io.zaltabex.presentation.firestore.view

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha

object FirestoreEditorScreenParts {
  /**
   * Small body typography drawn at alpha 0.8 makes this label appear slightly faded.
   */
  internal val collectionNameLabel: (@Composable () -> Unit) = @Composable { Text("Collection name", style = MaterialTheme.typography.bodySmall, modifier = Modifier.alpha(0.8f)) }
}
