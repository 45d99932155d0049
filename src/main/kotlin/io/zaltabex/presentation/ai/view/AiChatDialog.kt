package io.zaltabex.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.ai.AiAssistantUiState

/**
 * The editor's AI chat, opened with Ctrl/Cmd+K. Until the AI assistant is part of the build it
 * only says so; [onToggle] closes it.
 */
@Composable
fun AiChatDialog(
    project: Project?,
    aiAssistantUiState: AiAssistantUiState,
    user: KMAuthUser?,
    onToggle: () -> Unit,
    onUpdateAiAssistantUiState: (AiAssistantUiState) -> Unit,
    modifier: Modifier = Modifier,
) {
    Popup(alignment = Alignment.BottomEnd, onDismissRequest = onToggle) {
        Surface(
            modifier = modifier.padding(24.dp).width(360.dp),
            shape = RoundedCornerShape(12.dp),
            tonalElevation = 6.dp,
            shadowElevation = 6.dp,
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Asistente de IA", style = MaterialTheme.typography.titleMedium)
                Text(
                    "El asistente de IA aún no está disponible.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                TextButton(onClick = onToggle, modifier = Modifier.align(Alignment.End)) { Text("Cerrar") }
            }
        }
    }
}
