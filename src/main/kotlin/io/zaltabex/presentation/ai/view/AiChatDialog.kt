/*
 * Renders the chat as a focusable popup anchored to the bottom end. Until a project is available,
 * it shows only a loading line; after that, AiChatContent creates the per-project
 * AiChatDialogViewModel. User input leaves as events: send, stop, history up and history down.
 * Results come back two ways. State (messages, isLoading) drives the list and the buttons. One-off
 * effects either replace the input text or hand an assistant UI state to the caller. The progress
 * bar also follows the isGenerating flag of the aiAssistantUiState passed in, so it can show even
 * when this chat isn't loading.
 */
package io.zaltabex.presentation.ai.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupProperties
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.domain.ai.model.MessageOwner
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogContract
import io.zaltabex.presentation.ai.viewmodel.AiChatDialogViewModel

/**
 * The editor's AI chat, opened with Ctrl/Cmd+K: the conversation, and a field whose request the
 * LLM carries out on [project] with the editors' tools (a new screen, strings, states, data types,
 * APIs). Enter sends, Shift+Enter breaks the line, Up/Down go through the requests sent before;
 * while a request runs the send button stops it. [onToggle] closes it; the assistant's state goes
 * to [onUpdateAiAssistantUiState].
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
    // Being focusable lets the text field inside take keyboard focus. A dismiss request from the
    // popup calls onToggle, the same as the close button.
    Popup(
        alignment = Alignment.BottomEnd,
        onDismissRequest = onToggle,
        properties = PopupProperties(focusable = true),
    ) {
        // The panel has a fixed 420×520 dp size, with 24 dp of padding keeping it off the window's
        // bottom-end corner.
        Surface(
            modifier = modifier.padding(24.dp).width(420.dp).height(520.dp),
            shape = RoundedCornerShape(12.dp),
            tonalElevation = 6.dp,
            shadowElevation = 6.dp,
        ) {
            // The padding gives the content a 16 dp inset inside the rounded surface.
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The weight lets the title take the spare width, which pushes the close icon
                    // to the end of the row.
                    Text("Asistente de IA", style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
                    IconButton(onClick = onToggle) { Icon(Icons.Filled.Close, contentDescription = "Cerrar") }
                }
                // AiChatContent needs a non-null project, so no view model is created until one
                // arrives.
                if (project == null) {
                    Text("Cargando el proyecto…", color = MaterialTheme.colorScheme.onSurfaceVariant)
                } else {
                    AiChatContent(project, user, aiAssistantUiState, onUpdateAiAssistantUiState)
                }
            }
        }
    }
}

/**
 * Holds the chat view model and the input text for one project and wires key handling, effects and
 * auto-scroll around them.
 */
@Composable
private fun AiChatContent(
    project: Project,
    user: KMAuthUser?,
    aiAssistantUiState: AiAssistantUiState,
    onUpdateAiAssistantUiState: (AiAssistantUiState) -> Unit,
) {
    // The factory runs only for a new key, so the view model keeps the Project object and user it
    // was first created with for that id.
    val viewModel: AiChatDialogViewModel = viewModel(key = "ai-chat-${project.id}") { AiChatDialogViewModel(user, project) }
    // Each state change recomposes the message list, the progress bar and the send or stop button.
    val state by viewModel.state.collectAsState()
    var input by remember { mutableStateOf("") }
    // Effects are collected for as long as this view model stays in the composition. A history
    // effect with null text clears the input.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect { effect ->
            when (effect) {
                is AiChatDialogContract.Effect.OnAiAssistantUiStateUpdated -> onUpdateAiAssistantUiState(effect.aiState)
                is AiChatDialogContract.Effect.OnHistoryNavigated -> input = effect.text.orEmpty()
            }
        }
    }
    // The list keeps its own state so the code can scroll it.
    val listState = rememberLazyListState()
    // This reruns only when the message count changes, so each new message scrolls into view. The
    // isNotEmpty check avoids scrolling to lastIndex -1.
    LaunchedEffect(state.messages.size) {
        if (state.messages.isNotEmpty()) listState.animateScrollToItem(state.messages.lastIndex)
    }
    // Send doesn't check the input itself. The view model drops blank input and any request made
    // while one is loading, and the field is cleared either way.
    val send = {
        viewModel.setEvent(AiChatDialogContract.Event.OnSendGeneralRequest(input))
        input = ""
    }
    // The column holds the message area, an optional progress bar and the input row.
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The weight gives the message area all the height left over, which keeps the input row at
        // the bottom.
        Box(Modifier.fillMaxWidth().weight(1f)) {
            // The hint is drawn in the same Box as the list and shows only while there are no
            // messages.
            if (state.messages.isEmpty()) {
                Text(
                    "Pide un cambio del proyecto: una pantalla nueva, textos, estados, tipos de datos o APIs.",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // The test tag lets tests find the message list.
            LazyColumn(state = listState, verticalArrangement = Arrangement.spacedBy(6.dp), modifier = Modifier.testTag("ai_chat_messages")) {
                // Messages are laid out lazily, one ChatMessage bubble each.
                itemsIndexed(state.messages) { _, message -> ChatMessage(message) }
            }
        }
        // The bar shows while this chat is loading or while the state passed in reports
        // generating.
        if (state.isLoading || aiAssistantUiState.isGenerating.value) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            // onPreviewKeyEvent sees each key before the text field does, and returning true
            // consumes it. Key-up events always fall through.
            OutlinedTextField(
                value = input,
                onValueChange = { input = it },
                placeholder = { AiChatInputPlaceholder() },
                maxLines = 4,
                modifier = Modifier.weight(1f).testTag("ai_chat_input").onPreviewKeyEvent { event ->
                    if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
                    // The first branch that matches decides what the key does.
                    when {
                        // Enter without Shift sends and is consumed, so no newline is inserted.
                        // Shift+Enter reaches the else branch, and the field inserts the line
                        // break.
                        event.key == Key.Enter && !event.isShiftPressed -> {
                            send()
                            true
                        }
                        // Up recalls history only while the input is a single line. In multi-line
                        // text, the arrows keep moving the caret.
                        event.key == Key.DirectionUp && !input.contains('\n') -> {
                            viewModel.setEvent(AiChatDialogContract.Event.NavigateToPreviousMessage)
                            true
                        }
                        // Down has the same single-line rule. The history text comes back through
                        // an OnHistoryNavigated effect rather than being set here.
                        event.key == Key.DirectionDown && !input.contains('\n') -> {
                            viewModel.setEvent(AiChatDialogContract.Event.NavigateToNextMessage)
                            true
                        }
                        else -> false
                    }
                },
            )
            // While a request is loading, the send button is replaced by a stop button that
            // cancels it.
            if (state.isLoading) {
                IconButton(onClick = { viewModel.setEvent(AiChatDialogContract.Event.OnStopGeneration) }) { StopGenerationIcon() }
            } else {
                // The button is disabled for blank input. The Enter key has no such check.
                IconButton(onClick = send, enabled = input.isNotBlank()) {
                    Icon(Icons.AutoMirrored.Filled.Send, contentDescription = "Enviar")
                }
            }
        }
    }
}

/**
 * Draws one message as a bubble, aligned and coloured by owner and error flag.
 */
@Composable
private fun ChatMessage(message: MessageModel) {
    // Only MessageOwner.User counts as the user; every other owner is drawn on the assistant's
    // side.
    val fromUser = message.owner == MessageOwner.User
    val colors = MaterialTheme.colorScheme
    // The error flag wins over the owner. A user message is primaryContainer and an AI error is
    // errorContainer.
    val background = when {
        message.isError -> colors.errorContainer
        fromUser -> colors.primaryContainer
        else -> colors.surfaceVariant
    }
    // User messages sit at the end of the row and all others at the start.
    Box(Modifier.fillMaxWidth(), contentAlignment = if (fromUser) Alignment.CenterEnd else Alignment.CenterStart) {
        // Bubbles are capped at 320 dp wide, so long text wraps inside them.
        Column(
            Modifier.widthIn(max = 320.dp)
                .background(background, RoundedCornerShape(8.dp))
                .padding(horizontal = 10.dp, vertical = 6.dp),
        ) {
            // When a message names tools, a small label above its text shows them.
            message.toolName?.let {
                Text(it, style = MaterialTheme.typography.labelSmall, color = colors.onSurfaceVariant)
            }
            // The message text is the bubble's body.
            Text(message.message, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
