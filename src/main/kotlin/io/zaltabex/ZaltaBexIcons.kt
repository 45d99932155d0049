/*
 * Draws six 24-by-24 arrangement icons with one helper. Each icon has two fixed edge bars and two
 * boxes, each 4 units long, whose start positions depend on the arrangement. The vertical set uses
 * the same shapes with the axes swapped, and each icon is built once, on first read.
 */
package io.zaltabex

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp
import io.zaltabex.presentation.view.icons.ZaltaBexIcons

/** Arrangement icons: two boxes between the container's edge bars, spaced as each arrangement puts them. */
val ZaltaBexIcons.HorizontalAlignJustifySpaceBetween: ImageVector by lazy {
    // The start values come from the space between the bars, 3 to 21, which is 18 units holding 8
    // units of box. Space-between puts the boxes at the ends (3 and 17). Space-evenly splits the
    // free 10 units into three gaps of 3.33 (6.33 and 13.67). Space-around gives each box 2.5 on
    // each side (5.5 and 14.5).
    arrangementIcon("HorizontalAlignJustifySpaceBetween", vertical = false, 3f, 17f)
}

val ZaltaBexIcons.HorizontalAlignJustifySpaceEven: ImageVector by lazy {
    arrangementIcon("HorizontalAlignJustifySpaceEven", vertical = false, 6.33f, 13.67f)
}

val ZaltaBexIcons.HorizontalAlignJustifySpaceAround: ImageVector by lazy {
    arrangementIcon("HorizontalAlignJustifySpaceAround", vertical = false, 5.5f, 14.5f)
}

val ZaltaBexIcons.VerticalAlignSpaceBetween: ImageVector by lazy {
    arrangementIcon("VerticalAlignSpaceBetween", vertical = true, 3f, 17f)
}

val ZaltaBexIcons.VerticalAlignSpaceEven: ImageVector by lazy {
    arrangementIcon("VerticalAlignSpaceEven", vertical = true, 6.33f, 13.67f)
}

val ZaltaBexIcons.VerticalAlignSpaceAround: ImageVector by lazy {
    arrangementIcon("VerticalAlignSpaceAround", vertical = true, 5.5f, 14.5f)
}

private fun arrangementIcon(name: String, vertical: Boolean, vararg boxStarts: Float): ImageVector {
    val builder = ImageVector.Builder(name, 24.dp, 24.dp, 24f, 24f)
    fun rect(start: Float, length: Float, crossStart: Float, crossLength: Float) {
        // For vertical icons the axes are swapped, so start and length run along y instead of x.
        val (x, y, w, h) = if (vertical) listOf(crossStart, start, crossLength, length)
        else listOf(start, crossStart, length, crossLength)
        builder.path(fill = SolidColor(Color.Black)) {
            moveTo(x, y)
            horizontalLineToRelative(w)
            verticalLineToRelative(h)
            horizontalLineToRelative(-w)
            close()
        }
    }
    rect(1f, 1.5f, 2f, 20f)
    rect(21.5f, 1.5f, 2f, 20f)
    boxStarts.forEach { rect(it, 4f, 6f, 12f) }
    return builder.build()
}
