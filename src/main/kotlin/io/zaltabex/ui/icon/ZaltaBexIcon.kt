package io.zaltabex.ui.icon

import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/** A Material 3 [Icon] drawing [imageVector], tinted with [tint]. */
@Composable
fun ZaltaBexIcon(
    imageVector: ImageVector,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    Icon(imageVector = imageVector, contentDescription = contentDescription, modifier = modifier, tint = tint)
}

/** Same as the overload above, for callers that name the vector `icon =` (always called with named arguments). */
@Composable
fun ZaltaBexIcon(
    contentDescription: String?,
    icon: ImageVector,
    modifier: Modifier = Modifier,
    tint: Color = LocalContentColor.current,
) {
    ZaltaBexIcon(imageVector = icon, contentDescription = contentDescription, modifier = modifier, tint = tint)
}
