/*
 * Rows and a type picker used by the data type editor: a selectable row for each data type, an
 * editable row for each field, and a dropdown for choosing a field's type. The rows hold no data
 * state of their own; every change is reported through callbacks that carry the field's index, and
 * the caller applies it. The FieldType extensions at the end produce the names shown by the picker
 * and the rows. They also rebuild a type with a different list flag, which both the list
 * checkboxes and the picker rely on.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowForward
import androidx.compose.material.icons.outlined.ArrowDropDown
import androidx.compose.material.icons.outlined.Delete
import androidx.compose.material3.Checkbox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.ui.textfield.CommitTextField

/** One data type in the list; a click focuses it. */
@Composable
fun DataTypeRow(dataType: DataType, focused: Boolean, onFocused: () -> Unit) {
    // The text colour further down switches together with this background, so a focused row pairs
    // the secondary container with its on-colour.
    val background = if (focused) MaterialTheme.colorScheme.secondaryContainer else MaterialTheme.colorScheme.surface
    // background and clickable come before padding, so the colour and the click area cover the
    // padded space as well.
    Text(
        dataType.className,
        modifier = Modifier
            .fillMaxWidth()
            .background(background)
            .clickable(onClick = onFocused)
            .padding(horizontal = 16.dp, vertical = 10.dp)
            .testTag("datatype:${dataType.className}"),
        color = if (focused) MaterialTheme.colorScheme.onSecondaryContainer else MaterialTheme.colorScheme.onSurface,
    )
}

/**
 * One field of a data type: its name (committed on Enter or focus loss), its type, whether it is a
 * list, a link to the data type it holds, and a delete button.
 */
@Composable
fun DataTypeDetailFieldRow(
    dataField: DataField,
    index: Int,
    onFieldNameUpdated: (Int, String) -> Unit,
    onDataFieldDefaultValueUpdated: (Int, FieldType<*>) -> Unit,
    dataFieldDeleteRequest: (Int) -> Unit,
    project: Project,
    onNavigateToDataType: (String) -> Unit,
) {
    Row(
        Modifier.fillMaxWidth().padding(vertical = 2.dp).testTag("field:${dataField.variableName}"),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A blank commit is dropped, so the stored name stays as it was, while isError marks blank
        // text red. Any other name is trimmed: " id " is sent as "id".
        CommitTextField(
            value = dataField.variableName,
            onCommit = { if (it.isNotBlank()) onFieldNameUpdated(index, it.trim()) },
            modifier = Modifier.width(220.dp).testTag("field-name:$index"),
            isError = { it.isBlank() },
        )
        // A new type from the menu goes through the same callback as the list checkbox and
        // replaces the field's whole type.
        FieldTypeSelector(
            project = project,
            fieldType = dataField.fieldType,
            onSelected = { onDataFieldDefaultValueUpdated(index, it) },
            modifier = Modifier.padding(start = 8.dp).testTag("field-type:$index"),
        )
        // DocumentId gets no list checkbox, in line with withIsList never turning it into a list.
        if (dataField.fieldType !is FieldType.DocumentId) {
            Checkbox(
                checked = dataField.fieldType.isList,
                onCheckedChange = { onDataFieldDefaultValueUpdated(index, dataField.fieldType.withIsList(it)) },
                modifier = Modifier.testTag("field-list:$index"),
            )
            Text("Lista", style = MaterialTheme.typography.bodySmall)
        }
        (dataField.fieldType as? FieldType.CustomDataType)?.let { custom ->
            IconButton(onClick = { onNavigateToDataType(custom.dataTypeId) }, modifier = Modifier.testTag("field-goto:$index")) {
                // Shown only for CustomDataType. It passes the referenced type's id, and the
                // caller resolves that id to an index.
                Icon(Icons.AutoMirrored.Outlined.ArrowForward, contentDescription = "Ir al tipo de datos")
            }
        }
        // Takes the remaining width so the delete button sits at the right end of the row.
        Box(Modifier.weight(1f))
        // Only asks for deletion; the caller decides whether and how to confirm.
        IconButton(onClick = { dataFieldDeleteRequest(index) }, modifier = Modifier.testTag("field-delete:$index")) {
            Icon(Icons.Outlined.Delete, contentDescription = "Eliminar campo")
        }
    }
}

/**
 * A button showing [fieldType] that opens a menu of the base types and the project's data types.
 * The choice keeps the list flag of [fieldType].
 */
@Composable
internal fun FieldTypeSelector(
    project: Project,
    fieldType: FieldType<*>,
    onSelected: (FieldType<*>) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Each picker instance keeps its own open or closed state.
    var expanded by remember { mutableStateOf(false) }
    Box(modifier) {
        TextButton(onClick = { expanded = true }) {
            Text(fieldType.displayName(project))
            Icon(Icons.Outlined.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            // Every menu entry is built with the current list flag, so with List<Int> selected,
            // picking Float gives List<Float>.
            val isList = fieldType.isList
            // Closes the menu before reporting the choice.
            val choose = { type: FieldType<*> ->
                expanded = false
                onSelected(type)
            }
            // DocumentId is not offered here; only these five base types and the project's data
            // types can be picked.
            listOf(
                FieldType.String(isList),
                FieldType.Int(isList),
                FieldType.Float(isList),
                FieldType.Boolean(isList),
                FieldType.Instant(isList),
            ).forEach { type ->
                DropdownMenuItem(
                    text = { Text(type.baseName(project)) },
                    onClick = { choose(type) },
                    modifier = Modifier.testTag("type-option:${type.baseName(project)}"),
                )
            }
            // The divider appears only when data type entries follow the base types.
            if (project.dataTypeHolder.dataTypes.isNotEmpty()) HorizontalDivider()
            // Each entry stores the class name it had when the entry was built. baseName looks the
            // type up by id, so a renamed type is still shown under its current name.
            project.dataTypeHolder.dataTypes.forEach { dataType ->
                DropdownMenuItem(
                    text = { Text(dataType.className) },
                    onClick = { choose(FieldType.CustomDataType(dataType.id, isList, dataType.className)) },
                    modifier = Modifier.testTag("type-option:${dataType.className}"),
                )
            }
        }
    }
}

/** The type's name without the list wrapper; a data type by its current class name. */
internal fun FieldType<*>.baseName(project: Project): String = when (this) {
    is FieldType.String -> "String"
    is FieldType.Int -> "Int"
    is FieldType.Float -> "Float"
    is FieldType.Boolean -> "Boolean"
    is FieldType.Instant -> "Instant"
    is FieldType.DocumentId -> "DocumentId"
    is FieldType.CustomDataType ->
        project.dataTypeHolder.dataTypes.find { it.id == dataTypeId }?.className ?: className.ifEmpty { "?" }
}

/** As shown in the editor: "Int", or "List<Int>" for a list. */
internal fun FieldType<*>.displayName(project: Project): String =
    if (isList) "List<${baseName(project)}>" else baseName(project)

/** The same type, as a list or not; [FieldType.DocumentId] never is one. */
internal fun FieldType<*>.withIsList(isList: Boolean): FieldType<*> = when (this) {
    is FieldType.String -> copy(isList = isList)
    is FieldType.Int -> copy(isList = isList)
    is FieldType.Float -> copy(isList = isList)
    is FieldType.Boolean -> copy(isList = isList)
    is FieldType.Instant -> copy(isList = isList)
    is FieldType.CustomDataType -> copy(isList = isList)
    is FieldType.DocumentId -> this
}
