package io.zaltabex.presentation.projecteditor.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp

@Composable
fun BoxScope.TopBarSquare() {
    // Reading the theme color here keeps the glyph in step with theme changes.
    val primary = MaterialTheme.colorScheme.primary

    Text(
        text = "✦",
        color = primary,
        fontSize = 12.sp
    )
}
