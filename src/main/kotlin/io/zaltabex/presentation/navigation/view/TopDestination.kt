/*
 * Defines three top-level destinations, each pairing an outlined Material icon with the title
 * shown for it.
 */
package io.zaltabex.presentation.navigation.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.ViewCozy
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Each title is a fixed English string that matches its constant name, not a localized resource.
 */
internal enum class TopDestination(val icon: ImageVector, val title: String) {
    Project(icon = Icons.Outlined.ViewCozy, title = "Project"),
    Settings(icon = Icons.Outlined.Settings, title = "Settings"),
    About(icon = Icons.Outlined.Info, title = "About"),
}
