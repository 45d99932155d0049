package io.zaltabex.presentation.inspector.action.view

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only code here can build or read items.
 */
private data class ActionItem(
    val label: String,
    val description: String,
    val icon: ImageVector,
    val category: ActionCategory
)
