/*
 * Renders the enum tab of the data type editor, with the project's enums in a left pane and the
 * focused enum's values in a right pane. Every edit leaves as an Event through onEvent. The only
 * local state is the two dialog flags and the draft for a new value; everything else is read again
 * from project and state on each recomposition. Focus is an index into the enum list, and value
 * edits, moves and deletes also identify a value by its position.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.ArrowDownward
import androidx.compose.material.icons.outlined.ArrowUpward
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.custom_enum.CustomEnum
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorContract.Event
import io.zaltabex.presentation.datatype.viewmodel.DataTypeEditorContract.State
import io.zaltabex.ui.textfield.CommitTextField
import io.zaltabex.ui.textfield.SmallOutlinedTextField

/** The enum tab: the project's enums on the left, the focused enum's values on the right. */
@Composable
internal fun EnumTabContent(project: Project, state: State, onEvent: (Event) -> Unit) {
    // A snapshot copy, so the indexes used below all refer to the same list during this
    // composition.
    val enums = project.customEnumHolder.enumList.toList()
    // With getOrNull, a focused index that is stale or out of range gives null and shows the
    // placeholder instead of throwing. For example, index 3 with two enums gives null.
    val focused = state.focusedEnumIndex?.let { enums.getOrNull(it) }
    // The dialog flags live only in this composition, not in State, so they reset if the tab
    // leaves composition.
    var addDialogOpen by remember { mutableStateOf(false) }
    var deleteDialogOpen by remember { mutableStateOf(false) }

    Row(Modifier.fillMaxSize()) {
        Column(Modifier.width(280.dp).fillMaxHeight()) {
            Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                Text("Enums", style = MaterialTheme.typography.titleSmall)
                Spacer(Modifier.weight(1f))
                IconButton(onClick = { addDialogOpen = true }, modifier = Modifier.testTag("add-enum")) {
                    Icon(Icons.Outlined.Add, contentDescription = "Añadir enum")
                }
            }
            HorizontalDivider()
            LazyColumn(Modifier.fillMaxSize()) {
                // Keying rows by customEnumId keeps each row's identity when enums are added or
                // removed, even though focus is tracked by index.
                itemsIndexed(enums, key = { _, item -> item.customEnumId }) { index, customEnum ->
                    val isFocused = index == state.focusedEnumIndex
                    Text(
                        customEnum.name,
                        modifier = Modifier
                            .fillMaxWidth()
                            .background(if (isFocused) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface)
                            .clickable { onEvent(Event.OnFocusedEnumIndexUpdated(index)) }
                            .padding(horizontal = 16.dp, vertical = 10.dp)
                            .testTag("enum:${customEnum.name}"),
                    )
                }
            }
        }
        VerticalDivider()
        // With no focused enum, the message tells apart an empty project from one where no enum
        // has been picked yet.
        if (focused == null) {
            Text(
                if (enums.isEmpty()) "Aún no hay enums" else "Elige un enum",
                modifier = Modifier.padding(16.dp),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        } else {
            // A fresh copy of the values is passed so EnumDetail receives a new list each time.
            EnumDetail(focused, focused.values.toList(), onDeleteRequest = { deleteDialogOpen = true }, onEvent = onEvent)
        }
    }

    // The dialog closes before the event is sent, so it is gone even if handling the event
    // recomposes the tab.
    if (addDialogOpen) {
        NameDialog(
            title = "Nuevo enum",
            label = "Nombre del enum",
            takenNames = enums.map { it.name }.toSet(),
            onDismiss = { addDialogOpen = false },
            onNameConfirmed = {
                addDialogOpen = false
                onEvent(Event.OnEnumAdded(it))
            },
        )
    }
    // OnEnumDeleted carries no index, so the enum removed is whichever one state marks as focused.
    // The dialog shows only while that focus resolves to an enum.
    if (deleteDialogOpen && focused != null) {
        ConfirmDeleteDialog(
            text = "¿Eliminar el enum ${focused.name}?",
            onConfirm = {
                deleteDialogOpen = false
                onEvent(Event.OnEnumDeleted)
            },
            onDismiss = { deleteDialogOpen = false },
        )
    }
}

/**
 * The [values] of [customEnum] (a copy, so edits redraw them): each can be renamed, moved up or
 * down, or deleted; a field at the bottom adds one.
 */
@Composable
private fun EnumDetail(
    customEnum: CustomEnum,
    values: List<String>,
    onDeleteRequest: () -> Unit,
    onEvent: (Event) -> Unit,
) {
    // Keyed by customEnumId, so switching to another enum clears the draft instead of carrying it
    // over.
    var newValue by remember(customEnum.customEnumId) { mutableStateOf("") }
    // Blank input is ignored, and other input is trimmed before it is sent. For example, "  ROJO "
    // is added as "ROJO" and the field then clears.
    val addValue = {
        if (newValue.isNotBlank()) {
            onEvent(Event.OnEnumValueAdded(newValue.trim()))
            newValue = ""
        }
    }
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(customEnum.name, style = MaterialTheme.typography.titleMedium, modifier = Modifier.testTag("enum-title"))
            Spacer(Modifier.weight(1f))
            IconButton(onClick = onDeleteRequest, modifier = Modifier.testTag("delete-enum")) {
                Icon(Icons.Outlined.Delete, contentDescription = "Eliminar enum", tint = MaterialTheme.colorScheme.error)
            }
        }
        HorizontalDivider()
        // weight(1f) lets the list take the remaining height, which keeps the add row at the
        // bottom of the column.
        LazyColumn(
            Modifier.weight(1f).fillMaxWidth().padding(horizontal = 8.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Rows are positional with no key, and every event below names a value by this index.
            items(values.size) { index ->
                Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.testTag("enum-value:${values[index]}")) {
                    // A blank commit is dropped rather than sent, so a value cannot be renamed to
                    // empty. isError marks the blank text in the meantime.
                    CommitTextField(
                        value = values[index],
                        onCommit = { if (it.isNotBlank()) onEvent(Event.OnEnumValueUpdated(index, it.trim())) },
                        modifier = Modifier.width(240.dp).testTag("enum-value-input:$index"),
                        isError = { it.isBlank() },
                    )
                    // Moving up swaps with the previous index and is disabled at 0, so index - 1
                    // never goes below 0.
                    IconButton(onClick = { onEvent(Event.OnSwapEnumValueIndexes(index, index - 1)) }, enabled = index > 0) {
                        Icon(Icons.Outlined.ArrowUpward, contentDescription = "Subir")
                    }
                    // Moving down is disabled on the last row. With 3 values, index 2 cannot move,
                    // so index + 1 stays in range.
                    IconButton(
                        onClick = { onEvent(Event.OnSwapEnumValueIndexes(index, index + 1)) },
                        enabled = index < values.lastIndex,
                        modifier = Modifier.testTag("enum-value-down:$index"),
                    ) {
                        Icon(Icons.Outlined.ArrowDownward, contentDescription = "Bajar")
                    }
                    // Deleting a value sends the event at once, with no confirmation step, unlike
                    // deleting an enum.
                    IconButton(onClick = { onEvent(Event.OnDeleteEnumValue(index)) }, modifier = Modifier.testTag("enum-value-delete:$index")) {
                        Icon(Icons.Outlined.Delete, contentDescription = "Eliminar valor")
                    }
                }
            }
        }
        Row(Modifier.fillMaxWidth().padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            SmallOutlinedTextField(
                value = newValue,
                onValueChange = { newValue = it },
                label = { Text("Nuevo valor") },
                singleLine = true,
                modifier = Modifier
                    .width(240.dp)
                    .onPreviewKeyEvent {
                        // Only the KeyDown of Enter adds the value, so one press adds it once. The
                        // event is consumed even when the draft is blank, and then nothing is
                        // sent.
                        if (it.key == Key.Enter && it.type == KeyEventType.KeyDown) {
                            addValue()
                            true
                        } else {
                            // Every other key passes through to the text field.
                            false
                        }
                    }
                    .testTag("new-enum-value"),
            )
            // The button uses the same blank check as addValue, so it is disabled in exactly the
            // cases where a click would do nothing.
            TextButton(onClick = addValue, enabled = newValue.isNotBlank(), modifier = Modifier.testTag("add-enum-value")) {
                Text("Añadir valor")
            }
        }
    }
}
