package io.zaltabex.presentation.inspector.visibility.view

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * State of a form factor item for visibility
 */
internal data class FormFactorEntry(
    val enabled: Boolean,
    val icon: ImageVector,
    val tooltip: String,
    val rotation: Float,
)
