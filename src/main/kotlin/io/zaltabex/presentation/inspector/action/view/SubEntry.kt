/*
 * Holds a label, an icon and a no-argument callback to invoke.
 */
package io.zaltabex.presentation.inspector.action.view

import androidx.compose.ui.graphics.vector.ImageVector

internal data class SubEntry(
    val label: String,
    val icon: ImageVector,
    val action: () -> Unit
)
