package io.zaltabex.ui.icon

import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** A small (28dp) icon button for inspector headers; [content] is usually a [ZaltaBexIcon]. */
@Composable
fun ZaltaBexIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    content: @Composable () -> Unit,
) {
    IconButton(onClick = onClick, modifier = modifier.size(28.dp), enabled = enabled, content = content)
}
