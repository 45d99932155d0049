/*
 * Supplies two composables for the AI chat dialog: a dimmed, localized input placeholder and a
 * stop icon. Both read typography or colors from MaterialTheme, so they need an enclosing theme.
 */
package io.zaltabex.presentation.ai.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import org.jetbrains.compose.resources.stringResource

import io.zaltabex.Res
import io.zaltabex.ai_chat_input_placeholder

@Composable
internal fun AiChatInputPlaceholder() {
    // Alpha 0.7 dims the resource-loaded text so it reads as a hint rather than typed content.
    Text(
        text = stringResource(Res.string.ai_chat_input_placeholder),
        modifier = Modifier.alpha(0.7f),
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
internal fun StopGenerationIcon() {
    // Tinted with the theme's error color instead of the default content color.
    Icon(
        imageVector = Icons.Filled.Stop,
        contentDescription = "Stop generation",
        tint = MaterialTheme.colorScheme.error
    )
}
