package io.zaltabex.presentation.appstate.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.state.AppState
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorContract.Event
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorContract.State
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorViewModel

/** The app state editor of [project], for the signed-in user: the app's states, one row each. */
@Composable
fun AppStateEditor(project: Project) {
    val user = LocalKMAuthUser.current
    val viewModel = viewModel(key = "appstate-editor:${user?.id}:${project.id}") { AppStateEditorViewModel(user, project) }
    val state by viewModel.state.collectAsState()
    // The operations change the project in place and leave the state as it was; a counter of the
    // events sent redraws the list after each one.
    var edits by remember { mutableStateOf(0) }
    AppStateEditorContent(
        project = project,
        state = state,
        edits = edits,
        onEvent = {
            viewModel.setEvent(it)
            edits++
        },
    )
}

/**
 * The editor drawn from [state] and [project]'s states (read again whenever [edits] changes). The
 * last refused change is shown until the next event is sent.
 */
@Composable
fun AppStateEditorContent(project: Project, state: State, edits: Int, onEvent: (Event) -> Unit) {
    var hiddenError by remember { mutableStateOf<Exception?>(null) }
    val send: (Event) -> Unit = {
        hiddenError = state.exception
        onEvent(it)
    }
    val appStates: List<AppState<*>> = remember(edits, project.appStateHolder.appStates.size) {
        project.appStateHolder.appStates.toList()
    }
    var addDialogOpen by remember { mutableStateOf(false) }
    val appStateToBeDeleted: MutableState<AppState<*>?> = remember { mutableStateOf(null) }
    val onAppStateUpdated: (AppState<*>) -> Unit = { send(Event.OnAppStateUpdated(it)) }
    val onDataTypeListDefaultValueUpdated: (Any?, Any?) -> Unit = { appState, values ->
        @Suppress("UNCHECKED_CAST")
        send(Event.OnDataTypeListDefaultValueUpdated(appState as AppState<*>, values as List<DataTypeDefaultValue>))
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("Estado de la app", style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { addDialogOpen = true }, modifier = Modifier.testTag("add-appstate")) {
                Icon(Icons.Outlined.Add, contentDescription = null)
                Text("Añadir estado")
            }
        }
        state.exception?.takeIf { it !== hiddenError }?.message?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 4.dp).testTag("error"),
            )
        }
        HorizontalDivider()
        if (appStates.isEmpty()) {
            Text("Aún no hay estados", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            items(count = appStates.size, contentType = ItemContentTypeAt(NullItemKey, appStates)) { index ->
                AppStateItemContent(
                    items = appStates,
                    project = project,
                    onAppStateUpdated = onAppStateUpdated,
                    onDataTypeListDefaultValueUpdated = onDataTypeListDefaultValueUpdated,
                    appStateToBeDeleted = appStateToBeDeleted,
                )(this, index)
            }
        }
    }

    if (addDialogOpen) {
        AddAppStateDialog(
            project = project,
            onDismiss = { addDialogOpen = false },
            onAppStateConfirmed = {
                addDialogOpen = false
                send(Event.OnAppStateAdded(it))
            },
        )
    }
    appStateToBeDeleted.value?.let { appState ->
        AlertDialog(
            onDismissRequest = { appStateToBeDeleted.value = null },
            text = { Text("¿Eliminar el estado ${appState.name}?") },
            confirmButton = {
                TextButton(
                    onClick = {
                        appStateToBeDeleted.value = null
                        send(Event.OnAppStateDeleted(appState))
                    },
                    modifier = Modifier.testTag("confirm-delete"),
                ) { Text("Eliminar", color = MaterialTheme.colorScheme.error) }
            },
            dismissButton = { TextButton(onClick = { appStateToBeDeleted.value = null }) { Text("Cancelar") } },
        )
    }
}

/** Marks [appState] for deletion; the confirm dialog of the editor reads the mark. */
internal fun appStateDetailContentLambda5(appStateToBeDeleted: MutableState<AppState<*>?>, appState: AppState<*>) {
    appStateToBeDeleted.value = appState
}
