/*
 * Three dialogs collect input for a new data type or enum name, a data type built from JSON, and a
 * new field. Each keeps its typed text in remembered state and hands a focus requester for its
 * first field to a focus effect once on open. None of them closes itself: each reports the result
 * through a callback and leaves it to the caller to stop drawing the dialog. NameDialog and
 * AddDataFieldDialog send both the button and the Enter key through one confirm lambda guarded by
 * a flag, so their callback fires at most once per dialog instance. DataTypeFromJsonDialog parses
 * the text only on confirm and shows a parse failure under the JSON field instead of calling back.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.datatype.model.dataFieldsFromJson
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project

/**
 * Asks for the name of a new data type or enum. Enter or the add button confirms a non-empty name;
 * a name in [takenNames] disables the button.
 */
@Composable
internal fun NameDialog(
    title: String,
    label: String,
    takenNames: Set<String>,
    onDismiss: () -> Unit,
    onNameConfirmed: (String) -> Unit,
) {
    // Kept as a MutableState object rather than a delegated var so the object itself can be passed
    // to EnterConfirmKeyHandler below.
    val name = remember { mutableStateOf("") }
    val first = remember { FocusRequester() }
    // Recomputed on every recomposition; trimming means "Order " clashes with a taken "Order",
    // matching the trimmed name that confirm passes on.
    val taken = name.value.trim() in takenNames
    // Enter's key-down and key-up both reach the handler; only the first confirms.
    var confirmed by remember { mutableStateOf(false) }
    // The name is checked again here because the Enter path does not go through the button's
    // enabled state. The flag is never reset, so once a name is confirmed, later presses in the
    // same dialog do nothing.
    val confirm: (String) -> Unit = {
        if (!confirmed && it.trim() !in takenNames) {
            confirmed = true
            onNameConfirmed(it.trim())
        }
    }
    // LaunchedEffect(Unit) runs this once when the dialog enters composition; runCatching drops
    // any exception, so a failed focus request leaves the dialog usable, just unfocused.
    LaunchedEffect(Unit) { runCatching { FocusFirstFieldEffect(first).invoke() } }
    // A click outside or the back or escape request goes to onDismiss, the same as the cancel
    // button.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        text = {
            OutlinedTextField(
                value = name.value,
                onValueChange = { name.value = it },
                label = { Text(label) },
                singleLine = true,
                isError = taken,
                supportingText = { if (taken) Text("Ese nombre ya existe") },
                modifier = Modifier
                    .focusRequester(first)
                    .onPreviewKeyEvent(EnterConfirmKeyHandler(confirm, name))
                    .testTag("name-input"),
            )
        },
        confirmButton = {
            TextButton(
                onClick = { confirm(name.value) },
                enabled = name.value.isNotBlank() && !taken,
                modifier = Modifier.testTag("confirm-name"),
            ) { Text("Añadir") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/**
 * Makes a data type from a pasted JSON object: a class name and the object, whose keys become the
 * fields (see [dataFieldsFromJson]). A JSON that can't be read is reported here and nothing is added.
 */
@Composable
internal fun DataTypeFromJsonDialog(
    takenNames: Set<String>,
    onDismiss: () -> Unit,
    onConfirmed: (String, List<DataField>) -> Unit,
) {
    var name by remember { mutableStateOf("") }
    var json by remember { mutableStateOf("") }
    // Holds the message of the last parse failure. Editing the JSON clears it, but editing the
    // name does not.
    var error by remember { mutableStateOf<String?>(null) }
    val first = remember { FocusRequester() }
    val taken = name.trim() in takenNames
    // Focus is requested once on open through requestDataTypeFromJsonFocus; failures are ignored,
    // as in the other dialogs.
    LaunchedEffect(Unit) { runCatching { requestDataTypeFromJsonFocus(first) } }
    // There is no once-only flag here; each click parses the current text again. Text that does
    // not parse gets no message while it is being typed, only after Crear is clicked.
    val confirm = {
        try {
            // The name is trimmed, but dataFieldsFromJson receives the raw text unchanged.
            onConfirmed(name.trim(), dataFieldsFromJson(json))
        } catch (e: IllegalArgumentException) {
            // The failure's message becomes error, which turns the JSON field red and shows the
            // message under it; onConfirmed is not called, so the dialog stays open.
            error = e.message
        }
    }
    // Crear is enabled only with a non-blank name that is not taken and non-blank JSON; whether
    // the JSON parses is found out only on click.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Tipo de datos desde JSON") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Nombre de la clase") },
                    singleLine = true,
                    isError = taken,
                    supportingText = { if (taken) Text("Ese nombre ya existe") },
                    modifier = Modifier.focusRequester(first).testTag("json-name-input"),
                )
                // Not singleLine, so pasted multi-line JSON keeps its line breaks; with no Enter
                // handler here, only the button confirms.
                OutlinedTextField(
                    value = json,
                    onValueChange = {
                        json = it
                        error = null
                    },
                    label = { Text("Objeto JSON") },
                    isError = error != null,
                    supportingText = { error?.let { Text(it) } },
                    modifier = Modifier.width(420.dp).heightIn(min = 160.dp).testTag("json-input"),
                )
            }
        },
        confirmButton = {
            TextButton(
                onClick = confirm,
                enabled = name.isNotBlank() && !taken && json.isNotBlank(),
                modifier = Modifier.testTag("confirm-json"),
            ) { Text("Crear") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/**
 * Asks for a new field of a data type: its name, type and whether it is a list. Enter confirms
 * once the name is not empty.
 */
@Composable
internal fun AddDataFieldDialog(
    project: Project,
    onDismiss: () -> Unit,
    onDataFieldConfirmed: (DataField) -> Unit,
) {
    // A MutableState object so it can be read inside derivedStateOf and passed whole to
    // AddFieldNameEnterKeyHandler.
    val fieldName = remember { mutableStateOf("") }
    // Starts as a non-list String. The selector and the Lista checkbox each replace the whole
    // value.
    var fieldType by remember { mutableStateOf<FieldType<*>>(FieldType.String()) }
    // derivedStateOf notifies its readers only when the blank or non-blank result flips: typing
    // "a" then "ab" gives one change, not two.
    val isFormValid = remember { derivedStateOf { fieldName.value.isNotBlank() } }
    val first = remember { FocusRequester() }
    // Enter's key-down and key-up both reach the handlers; only the first confirms.
    var confirmed by remember { mutableStateOf(false) }
    // No name clash check is made here. The flag keeps it to one DataField per dialog, even if the
    // button and both key handlers fire.
    val confirm = {
        if (!confirmed) {
            confirmed = true
            // fieldType is read when confirm runs, so a type picked after the name was typed is
            // the one saved.
            onDataFieldConfirmed(DataField(variableName = fieldName.value.trim(), fieldType = fieldType))
        }
    }
    LaunchedEffect(Unit) { runCatching { FocusFirstFieldEffect(first).invoke() } }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nuevo campo") },
        text = {
            Column(
                Modifier.onKeyEvent(AddFormValidEnterKeyHandler(confirm, isFormValid)),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Two Enter paths feed confirm: this field's preview handler while the name field
                // has focus, and the Column's onKeyEvent for key events from the row's other
                // controls that are not consumed on the way up.
                OutlinedTextField(
                    value = fieldName.value,
                    onValueChange = { fieldName.value = it },
                    label = { Text("Nombre del campo") },
                    singleLine = true,
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(first)
                        .onPreviewKeyEvent(AddFieldNameEnterKeyHandler(confirm, fieldName))
                        .testTag("field-name-input"),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tipo", style = MaterialTheme.typography.bodyMedium)
                    // A pick from the menu keeps the current list flag, so ticking Lista before
                    // choosing a type is not lost.
                    FieldTypeSelector(project, fieldType, { fieldType = it }, Modifier.testTag("new-field-type"))
                    // withIsList copies the current type with the new flag, so the chosen base
                    // type survives ticking or unticking the box.
                    Checkbox(checked = fieldType.isList, onCheckedChange = { fieldType = fieldType.withIsList(it) })
                    Text("Lista", style = MaterialTheme.typography.bodySmall)
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = confirm,
                enabled = addDataFieldFormValid(isFormValid),
                modifier = Modifier.testTag("confirm-field"),
            ) { Text("Añadir") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/** The name typed in the add-field dialog. */
internal fun addDataFieldDialogContentFieldName(fieldName: MutableState<String>): String = fieldName.value

/** Whether the add-field dialog can be confirmed. */
internal fun addDataFieldFormValid(isFormValid: State<Boolean>): Boolean = isFormValid.value
