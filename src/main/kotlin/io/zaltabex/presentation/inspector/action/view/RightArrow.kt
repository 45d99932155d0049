package io.zaltabex.presentation.inspector.action.view

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.unit.dp

/** A small triangle pointing right, drawn beside a popup to point at the panel it belongs to. */
@Composable
fun RightArrow(modifier: Modifier = Modifier) {
    val color = MaterialTheme.colorScheme.surface
    Canvas(modifier.size(width = 8.dp, height = 16.dp)) {
        val path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, size.height / 2)
            lineTo(0f, size.height)
            close()
        }
        drawPath(path, color)
    }
}
