/*
 * Supplies two composable slot lambdas for the Android section: a folder icon for choosing a file
 * and a placeholder line for the release notes input.
 */
package io.zaltabex.presentation.mobiledeployment.view.android

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FolderOpen
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Colors and typography are read from MaterialTheme each time a lambda runs, so they follow
 * whatever theme wraps the calling composable. Being vars, either lambda can be reassigned to
 * change every later use.
 */
object AndroidSectionParts {

    // Icon shown for picking a file.
    internal var selectFileIcon: @Composable () -> Unit =
        {
            Icon(
                imageVector = Icons.Filled.FolderOpen,
                contentDescription = "Select file",
                modifier = Modifier.size(16.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }

    // Placeholder text for the release notes field.
    internal var releaseNotesPlaceholder: @Composable () -> Unit =
        {
            Text(
                text = "What's new in this release?",
                color = MaterialTheme.colorScheme.outline,
                style = MaterialTheme.typography.bodySmall
            )
        }
}
