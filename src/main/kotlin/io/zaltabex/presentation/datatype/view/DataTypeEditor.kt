/*
 * Draws a project's data type editor. DataTypeEditor obtains a view model keyed by user and
 * project and passes its collected state to DataTypeEditorContent, which holds the selected tab
 * and forwards every edit as an Event. The data type tab lists the types on the left and the
 * focused type's fields on the right. Whether each dialog and delete confirmation is open is kept
 * in local remembered flags. The type and field data are read from the project's holders as fresh
 * copies on each recomposition. The focused type, field edits and field deletions are all
 * addressed by index into those copies.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Code
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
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
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.auth.LocalKMAuthUser
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorContract.Event
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorContract.State
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorViewModel

/**
 * The data type editor of [project], for the signed-in user: one tab for the data types and their
 * fields, one for the enums and their values.
 */
@Composable
fun DataTypeEditor(project: Project) {
    val user = LocalKMAuthUser.current
    // The key holds the user id (the text "null" when there is no user) and the project id, so
    // changing either gets a separate view model instead of reusing one built for the other.
    val viewModel = viewModel(key = "datatype-editor:${user?.id}:${project.id}") { DataTypeEditorViewModel(user, project) }
    // collectAsState recomposes the content each time the view model's state flow emits.
    val state by viewModel.state.collectAsState()
    DataTypeEditorContent(project = project, state = state, onEvent = viewModel::setEvent)
}

/**
 * The editor drawn from [state]; every change goes to [onEvent]. The last refused change is shown
 * until the next event is sent.
 */
@Composable
fun DataTypeEditorContent(project: Project, state: State, onEvent: (Event) -> Unit) {
    // The tab is local UI state, not part of the view model, so it resets to DataType when this
    // composable leaves composition.
    var tab by remember { mutableStateOf(DataTypeTab.DataType) }
    // Holds the exception that was current when the last event was sent; it is compared by
    // identity below.
    var hiddenError by remember { mutableStateOf<Exception?>(null) }
    // Every event from both tabs passes through here, so the current error is marked as seen
    // before the event goes out.
    val send: (Event) -> Unit = {
        hiddenError = state.exception
        onEvent(it)
    }
    Column(Modifier.fillMaxSize()) {
        // Tabs are drawn in DataTypeTab declaration order and the selected index is the ordinal,
        // so the two always agree.
        PrimaryTabRow(selectedTabIndex = tab.ordinal) {
            // Any entry other than DataType is labelled Enums.
            DataTypeTab.entries.forEach { entry ->
                Tab(
                    selected = tab == entry,
                    onClick = { tab = entry },
                    modifier = Modifier.testTag("tab:${entry.name}"),
                    text = { Text(if (entry == DataTypeTab.DataType) "Tipos de datos" else "Enums") },
                )
            }
        }
        // Example: a save fails with exception A, which is shown. The user sends another event, so
        // hiddenError becomes A. If the state still holds A, the message is hidden; if the new
        // event fails with a new object B, then B !== A and B is shown.
        state.exception?.takeIf { it !== hiddenError }?.message?.let {
            Text(
                it,
                color = MaterialTheme.colorScheme.error,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp).testTag("error"),
            )
        }
        // The operations change the project's lists in place; every state change (refreshTick
        // after each save) redraws them from fresh copies.
        when (tab) {
            DataTypeTab.DataType -> DataTypeTabContent(project, state, send)
            DataTypeTab.Enum -> EnumTabContent(project, state, send)
        }
    }
}

@Composable
private fun DataTypeTabContent(project: Project, state: State, onEvent: (Event) -> Unit) {
    // Indices sent in events are positions in this copy, which follows the holder's order at the
    // time of composition.
    val dataTypes = project.dataTypeHolder.dataTypes.toList()
    var addDialogOpen by remember { mutableStateOf(false) }
    var fromJsonDialogOpen by remember { mutableStateOf(false) }
    var deleteDialogOpen by remember { mutableStateOf(false) }
    // getOrNull turns a stale index (for example 3 after the list shrank to 3 items) into no
    // focus, which shows the placeholder instead of throwing.
    val focused = state.focusedDataTypeIndex?.let { dataTypes.getOrNull(it) }

    Row(Modifier.fillMaxSize()) {
        Column(Modifier.width(280.dp).fillMaxHeight()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Tipos de datos", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { fromJsonDialogOpen = true }, modifier = Modifier.testTag("add-datatype-json")) {
                    Icon(Icons.Outlined.Code, contentDescription = "Crear desde JSON")
                }
                IconButton(onClick = { addDialogOpen = true }, modifier = Modifier.testTag("add-datatype")) {
                    Icon(Icons.Outlined.Add, contentDescription = "Añadir tipo de datos")
                }
            }
            HorizontalDivider()
            LazyColumn(Modifier.fillMaxSize()) {
                // Rows are keyed by DataType.id, so their state follows the type when entries are
                // added or removed. DataTypeListItem returns a function that is applied to this
                // item scope and the index.
                items(
                    count = dataTypes.size,
                    key = DataTypeListIndexedKey({ _, item -> (item as DataType).id }, dataTypes),
                    contentType = DataTypeListIndexedContentType(dataTypes),
                ) { index ->
                    DataTypeListItem(
                        items = dataTypes,
                        dataTypes = dataTypes,
                        dataTypeFocusedIndex = state.focusedDataTypeIndex,
                        onFocusedIndexUpdated = { onEvent(Event.OnFocusedDataTypeIndexUpdated(it)) },
                    )(this, index)
                }
            }
        }
        VerticalDivider()
        // An empty list and a list with no focused type differ only in the placeholder text.
        if (focused == null) {
            Text(
                if (dataTypes.isEmpty()) "Aún no hay tipos de datos" else "Elige un tipo de datos",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // The navigation callback looks up the id in the current copy. An id with no matching
            // type (indexOfFirst gives -1) sends nothing, so no invalid index reaches the view
            // model.
            DataTypeDetail(
                project = project,
                dataType = focused,
                fields = focused.fields.toList(),
                onDeleteRequest = { deleteDialogOpen = true },
                onNavigateToDataType = { id ->
                    val index = dataTypes.indexOfFirst { it.id == id }
                    if (index != -1) onEvent(Event.OnFocusedDataTypeIndexUpdated(index))
                },
                onEvent = onEvent,
            )
        }
    }

    // Each dialog is drawn only while its flag is set. Confirming clears the flag first and then
    // sends the event.
    if (addDialogOpen) {
        // Taken names are the exact class names in the current copy, so the clash check is
        // case-sensitive.
        NameDialog(
            title = "Nuevo tipo de datos",
            label = "Nombre de la clase",
            takenNames = dataTypes.map { it.className }.toSet(),
            onDismiss = { addDialogOpen = false },
            onNameConfirmed = {
                addDialogOpen = false
                onEvent(Event.OnDataTypeAdded(it))
            },
        )
    }
    if (fromJsonDialogOpen) {
        // The name and the parsed fields travel together in one event.
        DataTypeFromJsonDialog(
            takenNames = dataTypes.map { it.className }.toSet(),
            onDismiss = { fromJsonDialogOpen = false },
            onConfirmed = { name, fields ->
                fromJsonDialogOpen = false
                onEvent(Event.OnDataTypeWithFieldsAdded(name, fields))
            },
        )
    }
    // Drawn only while a type is focused as well as while the flag is set.
    if (deleteDialogOpen && focused != null) {
        // Counts the types sharing the focused type's apiId, itself included; a type with no apiId
        // counts as 1. With three types from one API, sameApi is 3 and the message mentions the
        // other 2.
        val sameApi = focused.apiId?.let { id -> dataTypes.count { it.apiId == id } } ?: 1
        ConfirmDeleteDialog(
            text = if (sameApi > 1) {
                "¿Eliminar ${focused.className} y los otros ${sameApi - 1} tipos de datos de la misma API?"
            } else {
                "¿Eliminar el tipo de datos ${focused.className}?"
            },
            onConfirm = {
                deleteDialogOpen = false
                onEvent(Event.OnDataTypeDeleted)
            },
            onDismiss = { deleteDialogOpen = false },
        )
    }
}

/** The [fields] of the focused [dataType] (a copy, so edits redraw them): one row each, and the add-field dialog. */
@Composable
private fun DataTypeDetail(
    project: Project,
    dataType: DataType,
    fields: List<DataField>,
    onDeleteRequest: () -> Unit,
    onNavigateToDataType: (String) -> Unit,
    onEvent: (Event) -> Unit,
) {
    // Index of the field waiting for delete confirmation, passed to every row through
    // DataTypeDetailItem; null means no dialog is shown.
    val indexOfDataFieldToBeDeleted: MutableState<Int?> = remember { mutableStateOf(null) }
    var addFieldDialogOpen by remember { mutableStateOf(false) }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(dataType.className, style = MaterialTheme.typography.titleMedium, modifier = Modifier.testTag("datatype-title"))
            Spacer(Modifier.weight(1f))
            TextButton(onClick = { addFieldDialogOpen = true }, modifier = Modifier.testTag("add-field")) {
                Icon(Icons.Outlined.Add, contentDescription = null)
                Text("Añadir campo")
            }
            IconButton(onClick = onDeleteRequest, modifier = Modifier.testTag("delete-datatype")) {
                Icon(Icons.Outlined.Delete, contentDescription = "Eliminar tipo de datos", tint = MaterialTheme.colorScheme.error)
            }
        }
        HorizontalDivider()
        // The placeholder sits above an empty LazyColumn, which still fills the rest of the pane.
        if (fields.isEmpty()) {
            Text("Sin campos", modifier = Modifier.padding(16.dp), color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        LazyColumn(Modifier.fillMaxSize().padding(horizontal = 8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            // Rows are keyed by DataField.id. Edits come back with the row's index, so renaming
            // the third field sends OnDataFieldNameUpdated(2, name).
            items(
                count = fields.size,
                key = DataTypeDetailIndexedKey({ _, item -> (item as DataField).id }, fields),
                contentType = DataTypeDetailIndexedContentType(fields),
            ) { index ->
                DataTypeDetailItem(
                    items = fields,
                    onDataFieldNameUpdated = { i, name -> onEvent(Event.OnDataFieldNameUpdated(i, name)) },
                    onDataFieldDefaultValueUpdated = { i, type -> onEvent(Event.OnDataFieldDefaultValueUpdated(i, type)) },
                    project = project,
                    onNavigateToDataType = onNavigateToDataType,
                    indexOfDataFieldToBeDeleted = indexOfDataFieldToBeDeleted,
                )(this, index)
            }
        }
    }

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
    // When the marked index is past the end of the current fields (the list got shorter), the mark
    // is cleared during composition, and the next recomposition shows no dialog.
    indexOfDataFieldToBeDeleted.value?.let { index ->
        val field = fields.getOrNull(index)
        if (field == null) {
            indexOfDataFieldToBeDeleted.value = null
        } else {
            // The index captured here goes out with OnDeleteDataField, so it names the position in
            // this copy of the fields.
            ConfirmDeleteDialog(
                text = "¿Eliminar el campo ${field.variableName}?",
                onConfirm = {
                    indexOfDataFieldToBeDeleted.value = null
                    onEvent(Event.OnDeleteDataField(index))
                },
                onDismiss = { indexOfDataFieldToBeDeleted.value = null },
            )
        }
    }
}

/** Marks the field at [index] for deletion; the confirm dialog reads the mark. */
fun MutableState<Int?>.setDataFieldToBeDeleted(index: Int) {
    // A non-null value makes DataTypeDetail draw its confirmation dialog on the next
    // recomposition.
    value = index
}

/** Asks before a deletion. */
@Composable
internal fun ConfirmDeleteDialog(text: String, onConfirm: () -> Unit, onDismiss: () -> Unit) {
    // Shared by type and field deletions; it has no title, and only its confirm button carries a
    // test tag.
    AlertDialog(
        onDismissRequest = onDismiss,
        text = { Text(text) },
        confirmButton = {
            TextButton(onClick = onConfirm, modifier = Modifier.testTag("confirm-delete")) {
                // Only the confirm label uses the error colour; the cancel button keeps the
                // default style.
                Text("Eliminar", color = MaterialTheme.colorScheme.error)
            }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}
