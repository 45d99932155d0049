/*
 * Defines three icons as extensions on ZaltaBexIcons, each built once on first access through the
 * private icon helper. The helper fills every path black with the even-odd rule. Under that rule a
 * subpath inside another one is cut out, and a subpath inside that hole is filled again.
 */
package io.zaltabex.presentation.view.icons.dragbuildericons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathFillType
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.zaltabex.presentation.view.icons.ZaltaBexIcons

/** App assets: a picture frame with a mountain and a sun. */
val ZaltaBexIcons.AppAsset: ImageVector by lazy {
    // The outer square (4 to 20) is filled. The inner polygon, whose lower edge is the mountain
    // line, is cut out of it. The circle lies inside that hole, so it is filled again as the sun.
    icon("AppAsset") {
        moveTo(4f, 4f); horizontalLineTo(20f); verticalLineTo(20f); horizontalLineTo(4f); close()
        moveTo(6f, 6f); verticalLineTo(15f); lineTo(10f, 10.5f); lineTo(14f, 15f); lineTo(16f, 13f); lineTo(18f, 15f)
        verticalLineTo(6f); close()
        // Two half-circle arcs of radius 1.5 go down 3 units and back up, which closes a full
        // circle centred at (15,9).
        moveTo(15f, 7.5f); arcToRelative(1.5f, 1.5f, 0f, true, true, 0f, 3f); arcToRelative(1.5f, 1.5f, 0f, true, true, 0f, -3f); close()
    }
}

/** Firebase: a flame. */
val ZaltaBexIcons.Firebase: ImageVector by lazy {
    icon("Firebase") {
        moveTo(12f, 2f)
        curveTo(13f, 6f, 18f, 8f, 18f, 14f)
        curveTo(18f, 18f, 15.3f, 22f, 12f, 22f)
        curveTo(8.7f, 22f, 6f, 18f, 6f, 14f)
        curveTo(6f, 11f, 7.5f, 9f, 9f, 8f)
        curveTo(9f, 10f, 10f, 11.5f, 11f, 12f)
        curveTo(11f, 8f, 12f, 5f, 12f, 2f)
        close()
    }
}

/** Connect: a plug with two pins. */
val ZaltaBexIcons.Plugin: ImageVector by lazy {
    // Two 2 by 5 pin rectangles come first. The body follows: a 12-unit-wide top that curves into
    // a 2-unit-wide stem ending at y=22.
    icon("Plugin") {
        moveTo(8f, 2f); horizontalLineTo(10f); verticalLineTo(7f); horizontalLineTo(8f); close()
        moveTo(14f, 2f); horizontalLineTo(16f); verticalLineTo(7f); horizontalLineTo(14f); close()
        moveTo(6f, 8f); horizontalLineTo(18f); verticalLineTo(12f)
        curveTo(18f, 15f, 15.5f, 17f, 13f, 17f); verticalLineTo(22f); horizontalLineTo(11f); verticalLineTo(17f)
        curveTo(8.5f, 17f, 6f, 15f, 6f, 12f); close()
    }
}

/**
 * Every icon in this file is one path built here, with a black fill and the EvenOdd rule, so
 * nested subpaths switch between filled and hollow.
 */
private fun icon(name: String, path: PathBuilder.() -> Unit): ImageVector =
    ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
        .apply { path(fill = SolidColor(Color.Black), pathFillType = PathFillType.EvenOdd, pathBuilder = path) }
        .build()
