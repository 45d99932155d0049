/*
 * Builds the add-state dialog around one MutableState holding the AppState being edited. The name
 * field renames that state, and the type menu swaps it for another kind carrying the same id and
 * name. Validity is derived from that state against the names of the project's existing states,
 * and it gates the confirm button. The button and both Enter handlers share one confirm action,
 * which hands over the edited state at most once for the dialog's life.
 */
package io.zaltabex.presentation.appstate.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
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
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.state.AppState

/**
 * Asks for a new app state: its name and its type (String, Int, Float, Boolean, or a list of one
 * of the project's data types). Enter in the name field confirms once the name is not empty, Enter
 * elsewhere once the form is valid; a name another state has is refused when added.
 */
@Composable
internal fun AddAppStateDialog(
    project: Project,
    onDismiss: () -> Unit,
    onAppStateConfirmed: (AppState<*>) -> Unit,
) {
    // Starts as a String state with an empty name, so the form opens invalid and the confirm
    // button stays disabled until a name is typed.
    val editedAppState: MutableState<AppState<*>> = remember { mutableStateOf(AppState.StringAppState(name = "")) }
    // Rebuilt on every recomposition from the project's current states; stored names are compared
    // as they are, while the typed name is trimmed first.
    val takenNames = project.appStateHolder.appStates.map { it.name }.toSet()
    val isFormValid = remember {
        // Recomputed only when the edited state changes. Example: with a state named "count",
        // typing " count " trims to "count", which is taken, so the form is invalid; "   " is
        // blank and invalid too.
        derivedStateOf { editedAppState.value.name.isNotBlank() && editedAppState.value.name.trim() !in takenNames }
    }
    // Shared by the first-field focus effect and the type menu, which both move focus to the name
    // field.
    val first = remember { FocusRequester() }
    // Enter's key-down and key-up both reach the handlers; only the first confirms.
    var confirmed by remember { mutableStateOf(false) }
    // Used by the button and both Enter handlers; the confirmed flag is never reset, so the
    // callback gets the edited state at most once, with its name as typed.
    val confirm = {
        if (!confirmed) {
            confirmed = true
            onAppStateConfirmed(addAppStateDialogEditedAppState(editedAppState))
        }
    }
    // Runs once when the dialog enters composition; an exception from the focus step is caught so
    // the dialog still opens.
    LaunchedEffect(Unit) { runCatching { FirstFieldFocusEffect(first)(this) } }
    val name = editedAppState.value.name
    // Drives only the error colour and message; a blank name is not marked here, although it still
    // disables confirm.
    val taken = name.trim() in takenNames
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Nuevo estado") },
        text = {
            Column(
                Modifier.onKeyEvent(FormEnterKeyConfirm1(confirm, isFormValid)),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // Each edit renames the current state, so a type already chosen is kept; this
                // field's onPreviewKeyEvent sees a key before the Column's onKeyEvent, which only
                // gets the events this field does not consume.
                OutlinedTextField(
                    value = name,
                    onValueChange = { editedAppState.value = editedAppState.value.rename(it) },
                    label = { Text("Nombre") },
                    singleLine = true,
                    isError = taken,
                    supportingText = { if (taken) Text("Ese nombre ya existe") },
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(first)
                        .onPreviewKeyEvent(EditedNameEnterKeyConfirm(confirm, editedAppState))
                        .testTag("appstate-name-input"),
                )
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Tipo")
                    // Focus goes back to the name, so Enter still confirms after a choice.
                    AppStateKindSelector(project, editedAppState) { runCatching { first.requestFocus() } }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = confirm,
                enabled = addAppStateDialogFormValid(isFormValid),
                modifier = Modifier.testTag("confirm-appstate"),
            ) { Text("Añadir") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Cancelar") } },
    )
}

/** A menu of the kinds of state; the choice keeps the name typed so far. */
@Composable
private fun AppStateKindSelector(project: Project, editedAppState: MutableState<AppState<*>>, onChosen: () -> Unit) {
    var expanded by remember { mutableStateOf(false) }
    // Every option is built from this value, copying its id and name, so switching type keeps
    // both.
    val current = editedAppState.value
    Box {
        TextButton(onClick = { expanded = true }, modifier = Modifier.testTag("appstate-kind")) {
            Text(current.typeName(project))
            Icon(Icons.Outlined.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Four fixed kinds, then one list kind per data type of the project; with two data
            // types the menu offers six options.
            val kinds = listOf<AppState<*>>(
                AppState.StringAppState(id = current.id, name = current.name),
                AppState.IntAppState(id = current.id, name = current.name),
                AppState.FloatAppState(id = current.id, name = current.name),
                AppState.BooleanAppState(id = current.id, name = current.name),
            ) + project.dataTypeHolder.dataTypes.map {
                AppState.CustomDataTypeListAppState(id = current.id, name = current.name, dataTypeId = it.id)
            }
            kinds.forEach { kind ->
                val label = kind.typeName(project)
                // The menu closes and the state is replaced before onChosen returns focus to the
                // name field.
                DropdownMenuItem(
                    text = { Text(label) },
                    onClick = {
                        expanded = false
                        editedAppState.value = kind
                        onChosen()
                    },
                    modifier = Modifier.testTag("appstate-kind-option:$label"),
                )
            }
        }
    }
}

/** The state being made in the add dialog. */
internal fun addAppStateDialogEditedAppState(editedAppState: MutableState<AppState<*>>): AppState<*> = editedAppState.value

/** Whether the add dialog can be confirmed. */
internal fun addAppStateDialogFormValid(isFormValid: State<Boolean>): Boolean = isFormValid.value
