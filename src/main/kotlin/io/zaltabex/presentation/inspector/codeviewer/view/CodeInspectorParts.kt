/*
 * Provides a reusable composable that draws the outlined copy icon, with a localized copy-code
 * description and the theme's primary tint.
 */
package io.zaltabex.presentation.inspector.codeviewer.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ContentCopy
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import io.zaltabex.Res
import io.zaltabex.copy_code
import io.zaltabex.ui.icon.ZaltaBexIcon
import org.jetbrains.compose.resources.stringResource

internal object CodeInspectorParts {
    /**
     * Held as a lambda value so it can be passed wherever a composable slot is expected.
     */
    val copyIcon: @Composable () -> Unit = { ZaltaBexIcon(Icons.Outlined.ContentCopy, stringResource(Res.string.copy_code), tint = MaterialTheme.colorScheme.primary) }
}
