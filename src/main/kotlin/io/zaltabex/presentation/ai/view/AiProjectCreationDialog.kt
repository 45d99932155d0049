/*
 * Drives the two-stage flow of an AiAssistantViewModel created with a projectCreationQuery. While
 * its state is ScreenPromptsCreated, each BeforeGeneration prompt is shown as editable title and
 * prompt fields, and the generate button sends OnProceedToGenerateScreens. Once the state is
 * InitialProjectCreated, each prompt shows its progress instead. Titles are copied into a local
 * map during the first stage, and that map names both the progress rows and the screens handed to
 * onCreate. The create button appears only when nothing is generating or waiting. It is enabled if
 * at least one screen was generated, and prompts that ended in Error are left out.
 */
package io.zaltabex.presentation.ai.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.ai.model.GeneratedScreenPrompt
import io.zaltabex.domain.ai.model.MessageModel
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.Screen
import io.zaltabex.presentation.ai.AiAssistantUiState.ScreensCreationSuccess
import io.zaltabex.presentation.ai.viewmodel.AiAssistantContract.Event
import io.zaltabex.presentation.ai.viewmodel.AiAssistantViewModel

/**
 * Creating a project with AI: the assistant lists the screens the app described by [query] needs;
 * the user edits their titles and prompts or drops some, then the assistant prepares the app and
 * generates the screens. [onCreate] gets the prepared project (named [projectName], in
 * [packageName]) and the generated screens, each named by its title.
 */
@Composable
fun AiProjectCreationDialog(
    query: String,
    projectName: String,
    packageName: String,
    user: KMAuthUser?,
    onDismiss: () -> Unit,
    onCreate: (Project, List<Screen>) -> Unit,
) {
    // The view model starts asking at once; it is made outside the composition's snapshot, so what it
    // writes before that snapshot is applied isn't undone, and its state is read from the next
    // composition on (this one's snapshot predates it).
    val viewModel: AiAssistantViewModel = viewModel(key = "ai-project-$query") {
        // The key includes the query, so a different query gets a new view model and a new
        // request. The same query finds the view model already in the store.
        Snapshot.global { AiAssistantViewModel(user, projectCreationQuery = query) }
    }
    // remember(viewModel) resets the flag whenever the view model changes.
    var created by remember(viewModel) { mutableStateOf(false) }
    // The effect runs after the first composition is applied. Setting the flag schedules the
    // recomposition that draws the dialog.
    LaunchedEffect(viewModel) { created = true }
    // Nothing is drawn in the first composition.
    if (!created) return
    // Each new state recomposes the dialog.
    val state by viewModel.state.collectAsState()
    val uiState = state.uiState
    // This flag blocks dismissal, cancel and generate while the assistant works.
    val generating = uiState.isGenerating.value
    // The titles the user gave, by prompt id; generation keeps only the prompts' names.
    val titles = remember { mutableStateMapOf<String, String>() }
    // Every BeforeGeneration title is written on each composition of the first stage, so the
    // remembered map holds the latest edit when the state moves on. Entries for deleted prompts
    // stay in the map but are never looked up.
    if (uiState is ScreensCreationSuccess.ScreenPromptsCreated) {
        uiState.screenPrompts.filterIsInstance<GeneratedScreenPrompt.BeforeGeneration>().forEach { titles[it.id] = it.title }
    }
    // The list is empty in every state but InitialProjectCreated, and it keeps only prompts that
    // reached ScreenGenerated.
    val generated = (uiState as? ScreensCreationSuccess.InitialProjectCreated)?.screenPrompts.orEmpty()
        .filterIsInstance<GeneratedScreenPrompt.ScreenGenerated>()
    // Error counts as finished. For example, prompts [ScreenGenerated, Error] with nothing
    // generating make done true, and generated holds one screen.
    val done = uiState is ScreensCreationSuccess.InitialProjectCreated && !generating &&
        uiState.screenPrompts.none { it is GeneratedScreenPrompt.BeforeGeneration || it is GeneratedScreenPrompt.Generating }

    // Only one confirm button shows at a time: generate in the first stage, or create once done.
    AlertDialog(
        onDismissRequest = { if (!generating) onDismiss() },
        title = { Text("Crear proyecto con IA") },
        text = {
            Column(
                Modifier.width(560.dp).heightIn(max = 520.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The conversation comes first, above the prompt editors or the progress rows.
                AiMessageLines(state.messages, generating)
                // In the first stage, only BeforeGeneration prompts get editors. In the second,
                // every prompt gets a row, titled from the map or else its screenName.
                when (uiState) {
                    is ScreensCreationSuccess.ScreenPromptsCreated -> uiState.screenPrompts.forEach { prompt ->
                        if (prompt is GeneratedScreenPrompt.BeforeGeneration) EditablePrompt(prompt, viewModel::setEvent)
                    }
                    is ScreensCreationSuccess.InitialProjectCreated -> uiState.screenPrompts.forEach { prompt ->
                        PromptProgress(prompt, titles[prompt.id] ?: prompt.screenName)
                    }
                    else -> Unit
                }
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !generating) { Text("Cancelar") } },
        confirmButton = {
            when {
                // Generate is disabled once every prompt has been deleted.
                uiState is ScreensCreationSuccess.ScreenPromptsCreated -> Button(
                    onClick = { viewModel.setEvent(Event.OnProceedToGenerateScreens) },
                    enabled = !generating && uiState.screenPrompts.isNotEmpty(),
                ) { Text("Generar pantallas") }
                // The caller's name and package replace the prepared project's. Each screen is
                // named by the user's title, or its screenName when the map has no entry for it.
                done -> Button(
                    onClick = {
                        val project = uiState.projectContainer
                            .copy(name = projectName, packageName = packageName)
                        onCreate(project, generated.map { it.screen.copy(name = titles[it.id] ?: it.screenName) })
                    },
                    enabled = generated.isNotEmpty(),
                ) { Text("Crear proyecto") }
                else -> Unit
            }
        },
    )
}

/** The assistant's conversation as lines of text, errors in the error colour, and a bar while it generates. */
@Composable
internal fun AiMessageLines(messages: List<MessageModel>, generating: Boolean) {
    // Every message is a plain Text in the caller's Column, not a lazy list, so the caller scrolls
    // the whole column.
    messages.forEach { message ->
        Text(
            message.message,
            color = if (message.isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // The bar appears after the last message.
    if (generating) LinearProgressIndicator(Modifier.fillMaxWidth())
}

/**
 * Edits aren't held here. Each keystroke sends an event, and the fields show prompt.title and
 * prompt.prompt from the next state, so text changes only once the view model writes it back.
 */
@Composable
private fun EditablePrompt(prompt: GeneratedScreenPrompt.BeforeGeneration, onEvent: (Event) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            OutlinedTextField(
                value = prompt.title,
                onValueChange = { onEvent(Event.OnScreenTitleUpdated(prompt.id, it)) },
                label = { Text("Pantalla") },
                singleLine = true,
                modifier = Modifier.weight(1f),
            )
            // Deleting sends the prompt's id; the row disappears when the next state no longer
            // holds that prompt.
            IconButton(onClick = { onEvent(Event.OnScreenPromptDeleted(prompt.id)) }) {
                Icon(Icons.Outlined.Delete, contentDescription = "Quitar pantalla")
            }
        }
        // The prompt text is multi-line, unlike the single-line title.
        OutlinedTextField(
            value = prompt.prompt,
            onValueChange = { onEvent(Event.OnScreenPromptUpdated(prompt.id, it)) },
            label = { Text("Qué muestra") },
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * Shows one prompt's state in the second stage as an icon and its title.
 */
@Composable
private fun PromptProgress(prompt: GeneratedScreenPrompt, title: String) {
    // The row puts the status icon before the title.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // ScreenGenerated gets a check and Error gets an error icon. Any other prompt, before or
        // during generation, gets a spinner.
        when (prompt) {
            is GeneratedScreenPrompt.ScreenGenerated -> Icon(Icons.Outlined.CheckCircle, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
            is GeneratedScreenPrompt.Error -> Icon(Icons.Outlined.ErrorOutline, contentDescription = null, tint = MaterialTheme.colorScheme.error)
            else -> CircularProgressIndicator(Modifier.size(20.dp), strokeWidth = 2.dp)
        }
        // The title sits above any error text.
        Column {
            Text(title, style = MaterialTheme.typography.bodyMedium)
            // Only Error prompts carry text under the title.
            if (prompt is GeneratedScreenPrompt.Error) {
                Text(prompt.error, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
