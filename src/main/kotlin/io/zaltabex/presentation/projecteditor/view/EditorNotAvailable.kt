/*
 * Placeholder view for a rail editor, with its name as the title above a fixed notice, centred in
 * the space it is given.
 */
package io.zaltabex.presentation.projecteditor.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp

/** Shown in place of an editor of the rail that is not part of the build yet. */
@Composable
fun EditorNotAvailable(editorName: String, modifier: Modifier = Modifier) {
    Column(
        modifier = modifier.fillMaxSize().testTag("EditorNotAvailable"),
        verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Text(editorName, style = MaterialTheme.typography.titleLarge)
        // The notice is dimmed with onSurfaceVariant so the editor's name stands out above it.
        Text(
            "Este editor aún no está disponible.",
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
