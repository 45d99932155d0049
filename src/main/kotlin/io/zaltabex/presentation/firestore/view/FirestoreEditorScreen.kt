/*
 * Draws the Firestore editor: on the left, the project's Firestore collections with a sync badge
 * and a form to add one; on the right, the fields of the focused collection's data type.
 * FirestoreEditorScreen obtains a view model keyed by user and project and hands its state and
 * setEvent to FirestoreEditorContent. FirestoreEditorContent draws only from that state and from
 * the Project's own holders. Every edit leaves as an Event, through onEvent or the shared
 * callbacks object. The Compose state kept here covers only the add form's input, the open menu
 * and dialogs, and the index of the field awaiting deletion.
 */
package io.zaltabex.presentation.firestore.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material.icons.outlined.Refresh
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import io.zaltabex.domain.firestore.model.FirestoreSyncState
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.datatype.view.AddDataFieldDialog
import io.zaltabex.presentation.datatype.view.ConfirmDeleteDialog
import io.zaltabex.presentation.firestore.viewmodel.FirestoreEditorContract.Event
import io.zaltabex.presentation.firestore.viewmodel.FirestoreEditorContract.State
import io.zaltabex.presentation.firestore.viewmodel.FirestoreEditorViewModel

/**
 * The Firestore editor of [project], for the signed-in user: the collections of the project's
 * Firebase project on the left, the fields of the focused collection's data type on the right.
 */
@Composable
fun FirestoreEditorScreen(project: Project) {
    // The user comes from a composition local and may be null, in which case the key holds the
    // text null in its place.
    val user = LocalKMAuthUser.current
    // Keying by user and project id gives each pair its own view model, so opening another project
    // or account does not reuse one built for a different pair; for example, user u1 and project
    // p1 give firestore-editor:u1:p1.
    val viewModel = viewModel(key = "firestore-editor:${user?.id}:${project.id}") { FirestoreEditorViewModel(user, project) }
    val state by viewModel.state.collectAsState()
    FirestoreEditorContent(project = project, state = state, onEvent = viewModel::setEvent)
}

/**
 * The editor drawn from [state]; every change goes to [onEvent]. The view model edits [project] in
 * place, so the lists are read from it again on each new state.
 */
@Composable
fun FirestoreEditorContent(project: Project, state: State, onEvent: (Event) -> Unit) {
    // toList takes one snapshot, so the count, keys and indices used below all come from the same
    // list.
    val collections = project.firebaseAppInfoHolder.firebaseAppInfo.firestoreCollections.toList()
    // A null or out-of-range index yields null and the placeholder; for example, index 3 with
    // three collections finds nothing.
    val focused = state.focusedFirestoreCollectionIndex?.let { collections.getOrNull(it) }
    // Rebuilt only when onEvent changes, so rows receive the same callbacks object across
    // recompositions; each callback wraps its arguments into the matching Event.
    val callbacks = remember(onEvent) {
        FirestoreCollectionScreenCallbacks(
            onFocusedFirestoreCollectionIndexUpdated = { onEvent(Event.OnFocusedFirestoreCollectionIndexUpdated(it)) },
            onDataFieldNameUpdated = { i, name -> onEvent(Event.OnDataFieldNameUpdated(i, name)) },
            onDataFieldDefaultValueUpdated = { i, type -> onEvent(Event.OnDataFieldDefaultValueUpdated(i, type)) },
        )
    }
    Row(Modifier.fillMaxSize()) {
        Column(Modifier.width(320.dp).fillMaxHeight().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text("Colecciones de Firestore", style = MaterialTheme.typography.titleMedium)
                Spacer(Modifier.weight(1f))
                // Refreshing is offered only while Firestore is connected.
                IconButton(
                    onClick = { onEvent(Event.OnRefreshFromFirestore) },
                    enabled = state.firestoreConnected,
                    modifier = Modifier.testTag("firestore-refresh"),
                ) {
                    Icon(Icons.Outlined.Refresh, contentDescription = "Actualizar desde Firestore")
                }
            }
            SyncBadge(state)
            AddCollectionForm(project, state.collectionAddError, onEvent)
            HorizontalDivider()
            // The empty notice sits above the lazy list, which then has no items.
            if (collections.isEmpty()) {
                Text("Sin colecciones", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
            LazyColumn(Modifier.fillMaxSize()) {
                items(
                    count = collections.size,
                    key = FirestoreCollectionItemKey({ _, item -> item.name }, collections),
                    contentType = FirestoreCollectionContentType(collections),
                ) { idx ->
                    FirestoreCollectionItem(collections, state.focusedFirestoreCollectionIndex, project, callbacks)(this, idx)
                }
            }
        }
        VerticalDivider()
        // Takes all the width left after the 320dp list column.
        Box(Modifier.weight(1f).fillMaxHeight()) {
            if (focused == null) {
                Text(
                    "Elige una colección o crea una nueva",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            } else {
                // Without a companion data type the detail gets null, so it shows the bare name
                // and disables adding fields.
                CollectionDetail(project, focused.name, focused.findCompanionDataType(project)?.let { it.className to it.fields.toList() }, callbacks, onEvent)
            }
            // Drawn last in the Box, so it overlays the bottom-left of the detail pane; an
            // exception without a message shows its toString.
            state.exception?.let {
                Text(
                    it.message ?: it.toString(),
                    modifier = Modifier.align(Alignment.BottomStart).padding(16.dp).testTag("firestore-exception"),
                    color = MaterialTheme.colorScheme.error,
                )
            }
        }
    }
}

/** Whether Firestore is reachable, and how the last exchange with it went. */
@Composable
private fun SyncBadge(state: State) {
    // Without a Firestore connection only the notice shows, because the early return from the Row
    // lambda skips the sync state entirely.
    Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("firestore-sync")) {
        if (!state.firestoreConnected) {
            Text(
                "Sin conexión con Firestore: pon el proyecto de Firebase y la cuenta de Google en Ajustes. " +
                    "Los cambios se guardan solo en el proyecto.",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            return@Row
        }
        // Syncing shows a spinner with the message the state carries; Error prefixes its own
        // message.
        when (val sync = state.syncState) {
            FirestoreSyncState.Idle -> Text("Conectado", style = MaterialTheme.typography.bodySmall)
            is FirestoreSyncState.Syncing -> {
                CircularProgressIndicator(Modifier.size(14.dp), strokeWidth = 2.dp)
                Text(sync.message, style = MaterialTheme.typography.bodySmall, modifier = Modifier.padding(start = 6.dp))
            }
            FirestoreSyncState.Synced -> Text("Sincronizado", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
            is FirestoreSyncState.Error -> Text(
                "Error de sincronización: ${sync.message}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.error,
            )
        }
    }
}

/** A new collection's name and its data type: a new one named after it, or one of the project's. */
@Composable
private fun AddCollectionForm(project: Project, error: String?, onEvent: (Event) -> Unit) {
    // The form text, the chosen data type id and the menu flag are local; a null data type id
    // means a new type named after the collection.
    var name by remember { mutableStateOf("") }
    var existingDataTypeId by remember { mutableStateOf<String?>(null) }
    var menuOpen by remember { mutableStateOf(false) }
    val first = remember { FocusRequester() }
    // Runs once per entry into the composition to focus the name field. Any exception from the
    // request is discarded, so the form still shows if focus cannot be given.
    LaunchedEffect(Unit) { runCatching { requestFirstFocus(first) } }
    // Blank names are ignored. Otherwise the trimmed name is sent and the form resets at once,
    // before the view model answers, so a rejection comes back only through error. Example: "
    // users " is sent as users.
    val add = {
        if (name.isNotBlank()) {
            onEvent(Event.OnFirestoreCollectionAdded(name.trim(), existingDataTypeId))
            name = ""
            existingDataTypeId = null
        }
    }
    OutlinedTextField(
        value = name,
        onValueChange = { name = it },
        label = FirestoreEditorScreenParts.collectionNameLabel,
        singleLine = true,
        isError = error != null,
        modifier = Modifier.fillMaxWidth().focusRequester(first).testTag("collection-name-input"),
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box {
            // Looked up by id on each recomposition; when no data type has that id, the button
            // shows the new-type label.
            val dataTypeName = existingDataTypeId?.let { id -> project.dataTypeHolder.dataTypes.find { it.id == id }?.className }
            TextButton(onClick = { menuOpen = true }, modifier = Modifier.testTag("collection-datatype")) {
                Text(dataTypeName ?: "Nuevo tipo de datos")
                Icon(Icons.Outlined.ArrowDropDown, contentDescription = null)
            }
            DropdownMenu(expanded = menuOpen, onDismissRequest = { menuOpen = false }) {
                // Choosing this clears the id, so the collection will get a new data type.
                DropdownMenuItem(text = { Text("Nuevo tipo de datos") }, onClick = { existingDataTypeId = null; menuOpen = false })
                // One entry per data type in the project, each tagged with its class name for
                // tests.
                project.dataTypeHolder.dataTypes.forEach { dataType ->
                    DropdownMenuItem(
                        text = { Text(dataType.className) },
                        onClick = { existingDataTypeId = dataType.id; menuOpen = false },
                        modifier = Modifier.testTag("collection-datatype:${dataType.className}"),
                    )
                }
            }
        }
        Spacer(Modifier.weight(1f))
        // Disabled for blank names, matching the check inside add.
        TextButton(onClick = add, enabled = name.isNotBlank(), modifier = Modifier.testTag("add-collection")) {
            Icon(Icons.Outlined.Add, contentDescription = null)
            Text("Añadir")
        }
    }
    error?.let {
        Text(it, color = MaterialTheme.colorScheme.error, style = MaterialTheme.typography.bodySmall, modifier = Modifier.testTag("collection-add-error"))
    }
}

/**
 * The focused collection [name] with its data type (class name and fields, or null when the type
 * is gone): add, rename, retype and delete fields; delete the collection.
 */
@Composable
private fun CollectionDetail(
    project: Project,
    name: String,
    dataType: Pair<String, List<DataField>>?,
    callbacks: FirestoreCollectionScreenCallbacks,
    onEvent: (Event) -> Unit,
) {
    // No data type means no fields, so the list is empty and the empty notice shows.
    val fields = dataType?.second.orEmpty()
    // Index of the field awaiting confirmation. -1 means none, and getOrNull(-1) below returns
    // null, so no dialog shows.
    val indexOfDataFieldToBeDeleted: MutableState<Int> = remember { mutableStateOf(-1) }
    var addFieldDialogOpen by remember { mutableStateOf(false) }
    var deleteCollectionDialogOpen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(
                if (dataType != null) "$name → ${dataType.first}" else name,
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.testTag("collection-title"),
            )
            Spacer(Modifier.weight(1f))
            // Fields can only be added while the collection has a data type.
            TextButton(onClick = { addFieldDialogOpen = true }, enabled = dataType != null, modifier = Modifier.testTag("add-field")) {
                Icon(Icons.Outlined.Add, contentDescription = null)
                Text("Añadir campo")
            }
            IconButton(onClick = { deleteCollectionDialogOpen = true }, modifier = Modifier.testTag("delete-collection")) {
                Icon(Icons.Outlined.Delete, contentDescription = "Eliminar colección", tint = MaterialTheme.colorScheme.error)
            }
        }
        HorizontalDivider()
        if (fields.isEmpty()) {
            Text("Sin campos", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // The key lambda maps each row to its DataField id rather than its position.
            items(
                count = fields.size,
                key = FirestoreItemsIndexedKey({ _, item -> (item as DataField).id }, fields),
                contentType = FirestoreItemsIndexedContentType(fields),
            ) { index ->
                FirestoreItemsIndexedItem(fields, callbacks, indexOfDataFieldToBeDeleted, project)(this, index)
            }
        }
    }

    // Confirming closes the dialog before sending the new field.
    if (addFieldDialogOpen) {
        AddDataFieldDialog(
            project = project,
            onDismiss = { addFieldDialogOpen = false },
            onDataFieldConfirmed = {
                addFieldDialogOpen = false
                onEvent(Event.OnDataFieldAdded(it))
            },
        )
    }
    // The dialog shows while the index points at a field. On confirm, the index is sent before it
    // is reset to -1; in the reverse order the event would carry -1.
    fields.getOrNull(indexOfDataFieldToBeDeleted.value)?.let { field ->
        ConfirmDeleteDialog(
            text = "¿Eliminar el campo ${field.variableName}?",
            onConfirm = {
                onEvent(Event.OnDeleteDataField(indexOfDataFieldToBeDeleted.value))
                indexOfDataFieldToBeDeleted.value = -1
            },
            onDismiss = { indexOfDataFieldToBeDeleted.value = -1 },
        )
    }
    // The event carries no name or index, and the dialog closes before it is sent.
    if (deleteCollectionDialogOpen) {
        ConfirmDeleteDialog(
            text = "¿Eliminar la colección $name y su tipo de datos?",
            onConfirm = {
                deleteCollectionDialogOpen = false
                onEvent(Event.OnDeleteFirestoreCollectionRelationship)
            },
            onDismiss = { deleteCollectionDialogOpen = false },
        )
    }
}
