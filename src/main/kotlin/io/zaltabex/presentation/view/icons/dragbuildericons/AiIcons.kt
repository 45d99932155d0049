/*
 * Defines one icon as an extension on ZaltaBexIcons, built once on first access and drawn in black
 * on a 24-unit viewport.
 */
package io.zaltabex.presentation.view.icons.dragbuildericons

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.zaltabex.presentation.view.icons.ZaltaBexIcons

/** AI: a large four-pointed sparkle with a small one above it. */
val ZaltaBexIcons.NounAi: ImageVector by lazy {
    // The arguments are name, a 24dp default width and height, and a 24 by 24 viewport, so one
    // path unit equals one dp.
    ImageVector.Builder("NounAi", 24.dp, 24.dp, 24f, 24f).apply {
        path(fill = SolidColor(Color.Black)) {
            // Each sparkle is four cubic curves from tip to tip. The large one passes through tips
            // (10,5), (16,11), (10,17) and (4,11), 6 units out from centre (10,11).
            moveTo(10f, 5f)
            curveTo(10.6f, 9.6f, 11.4f, 10.4f, 16f, 11f)
            curveTo(11.4f, 11.6f, 10.6f, 12.4f, 10f, 17f)
            curveTo(9.4f, 12.4f, 8.6f, 11.6f, 4f, 11f)
            curveTo(8.6f, 10.4f, 9.4f, 9.6f, 10f, 5f)
            close()
            // The second subpath is the same shape smaller: it is centred at (18,5) with tips 3
            // units out.
            moveTo(18f, 2f)
            curveTo(18.3f, 4.2f, 18.8f, 4.7f, 21f, 5f)
            curveTo(18.8f, 5.3f, 18.3f, 5.8f, 18f, 8f)
            curveTo(17.7f, 5.8f, 17.2f, 5.3f, 15f, 5f)
            curveTo(17.2f, 4.7f, 17.7f, 4.2f, 18f, 2f)
            close()
        }
    }.build()
}
