/*
 * Shows a dialog with the assistant's messages, an input and a send button on the left. Once the
 * view model's UI state is NewScreenCreated, the right side previews that screen. Typed text
 * reaches the view model as OnSendCreateScreenRequest. The preview, the field's label and the
 * Discard and Add buttons all depend on the screen read from that state. While the state reports
 * generating, the input, every button and outside dismissal are blocked. Add sends OnDiscardResult
 * first and then passes the screen captured in this composition to onAddScreen, so the discard
 * doesn't lose it.
 */
package io.zaltabex.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.presentation.ai.AiAssistantUiState
import io.zaltabex.presentation.ai.viewmodel.AiAssistantContract.Event
import io.zaltabex.presentation.ai.viewmodel.AiAssistantViewModel
import io.zaltabex.presentation.uibuilder.view.CanvasContext
import io.zaltabex.presentation.uibuilder.view.UiBuilderCanvas

/**
 * The one-screen AI assistant: the typed request makes a screen, shown beside the conversation; a
 * follow-up request changes that screen. [onAddScreen] adds it to [project]; discarding drops it.
 */
@Composable
fun AiAssistantDialog(
    project: Project,
    user: KMAuthUser?,
    onDismiss: () -> Unit,
    onAddScreen: (Screen) -> Unit,
) {
    // The key is the project id, so each project gets its own view model and conversation. The
    // factory lambda runs only when the store has no view model for that key, so a later change of
    // user doesn't rebuild it.
    val viewModel: AiAssistantViewModel = viewModel(key = "ai-assistant-${project.id}") { AiAssistantViewModel(user) }
    // Each new state from the view model recomposes the dialog, which re-derives generating and
    // screen below.
    val state by viewModel.state.collectAsState()
    // This one flag gates the input, all buttons and outside dismissal.
    val generating = state.uiState.isGenerating.value
    // Any state other than NewScreenCreated leaves screen null. That hides the preview and
    // Discard, disables Add and switches the field's label back to the first request.
    val screen = (state.uiState as? AiAssistantUiState.Success.NewScreenCreated)?.screen
    // Remembered, so the text survives recomposition but not the dialog leaving the composition.
    var input by remember { mutableStateOf("") }

    // A dismiss request, such as a click outside, is ignored while generating, matching the
    // disabled Close button.
    AlertDialog(
        onDismissRequest = { if (!generating) onDismiss() },
        title = { Text("Crear pantalla con IA") },
        text = {
            Row(horizontalArrangement = Arrangement.spacedBy(16.dp)) {
                // The column has a fixed width of 280 dp and scrolls once its messages and input
                // grow past 420 dp.
                Column(
                    Modifier.width(280.dp).heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // The shared message list renders each message as a line and adds a progress
                    // bar while generating.
                    AiMessageLines(state.messages, generating)
                    // The same OnSendCreateScreenRequest event is sent for a first request and for
                    // a change. Only the label tells the user which one they are writing.
                    OutlinedTextField(
                        value = input,
                        onValueChange = { input = it },
                        label = { Text(if (screen == null) "Qué muestra la pantalla" else "Qué cambiar") },
                        enabled = !generating,
                        modifier = Modifier.fillMaxWidth().testTag("ai_assistant_input"),
                    )
                    // The request text is captured in the event before the field is cleared. Blank
                    // input or a running generation disables the button.
                    Button(
                        onClick = {
                            viewModel.setEvent(Event.OnSendCreateScreenRequest(input))
                            input = ""
                        },
                        enabled = input.isNotBlank() && !generating,
                    ) { Text("Enviar") }
                }
                // The preview exists only while the state holds a NewScreenCreated screen.
                if (screen != null) {
                    // The canvas at 60 %, drawn as the UI builder draws it.
                    Box(Modifier.size(216.dp, 384.dp).clipToBounds(), contentAlignment = Alignment.Center) {
                        // The canvas is laid out at its own size by the unbounded wrapContentSize
                        // and then scaled. The clipped 216×384 dp box keeps the layout's
                        // footprint; for example, a 360×640 dp canvas at 0.6 fills it exactly.
                        UiBuilderCanvas(
                            screen,
                            CanvasContext(project, emptyList(), false, {}, mutableMapOf()),
                            Modifier.wrapContentSize(unbounded = true).scale(0.6f),
                        )
                    }
                }
            }
        },
        dismissButton = {
            Row {
                // Discard appears only when there is a result to drop.
                if (screen != null) {
                    // OnDiscardResult clears the result in the view model, which hides the preview
                    // and disables Add on the next state.
                    TextButton(onClick = { viewModel.setEvent(Event.OnDiscardResult) }, enabled = !generating) { Text("Descartar") }
                }
                // Close only calls onDismiss and sends no event, so the view model's result is
                // left as it is.
                TextButton(onClick = onDismiss, enabled = !generating) { Text("Cerrar") }
            }
        },
        confirmButton = {
            Button(
                onClick = {
                    viewModel.setEvent(Event.OnDiscardResult)
                    onAddScreen(screen!!)
                },
                enabled = screen != null && !generating,
            ) { Text("Añadir al proyecto") }
        },
    )
}
