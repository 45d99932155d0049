/*
 * Lists the asset editor's two sections, images and icons, and pairs each with a Material outlined
 * icon and the label shown for it.
 */
package io.zaltabex.presentation.asset.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.AddCircle
import androidx.compose.material.icons.outlined.Image
import androidx.compose.ui.graphics.vector.ImageVector

enum class AssetEditorNavigationDestination(
    val icon: ImageVector,
    val destinationName: String
) {
    ImageEditor(
        icon = Icons.Outlined.Image,
        destinationName = "Images"
    ),
    IconEditor(
        icon = Icons.Outlined.AddCircle,
        destinationName = "Icons"
    )
}
