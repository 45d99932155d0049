package io.zaltabex.presentation.inspector.action.view

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Internal to the module, so the action inspector can build and read items.
 */
internal data class ActionItem(
    val label: String,
    val description: String,
    val icon: ImageVector,
    val category: ActionCategory
)
