/*
 * Builds a Firestore where-clause of one field and one value. A dropdown button lists the data
 * type's fields, and once a field is chosen, a value editor for that field's type appears beneath
 * it. Every change is reported as a whole new filter expression through the one callback.
 */
package io.zaltabex.presentation.inspector.action.view.datatype

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.action.FilterExpression
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.project.firebase.FirestoreCollection
import io.zaltabex.domain.model.type.defaultValue
import io.zaltabex.domain.model.type.type
import io.zaltabex.presentation.inspector.action.view.PropertyValueField

/**
 * Edits the "where" filter of a Firestore update or delete on [collection]: the documents whose
 * field (one of [dataType]'s) equals the value.
 */
@Composable
fun WhereExpressionEditor(
    project: Project,
    node: ComposeNode,
    collection: FirestoreCollection,
    dataType: DataType,
    filterExpression: FilterExpression?,
    onFilterExpressionChanged: (FilterExpression) -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        Text(
            text = "Where (${collection.name})",
            style = MaterialTheme.typography.labelMedium,
        )
        // Null when there is no filter yet or its field id matches none of the data type's fields;
        // the button then reads "Campo" and no value editor is shown.
        val field = dataType.fields.firstOrNull { it.id == filterExpression?.fieldId }
        // Only the menu's open state; it stays local here and is not part of the filter.
        var expanded by remember { mutableStateOf(false) }
        Box {
            OutlinedButton(onClick = { expanded = true }) {
                Text(field?.variableName ?: "Campo")
            }
            DropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
                // Picking any field, even the one already chosen, replaces the filter and resets
                // its value to the default.
                dataType.fields.forEach { dataField ->
                    DropdownMenuItem(
                        text = { Text(dataField.variableName) },
                        onClick = {
                            expanded = false
                            // A new field starts its value at the field type's default.
                            onFilterExpressionChanged(
                                FilterExpression(
                                    fieldId = dataField.id,
                                    value = dataField.fieldType.type().defaultValue(),
                                )
                            )
                        },
                    )
                }
            }
        }
        // Both are needed: the field supplies the value's type, and the filter supplies the
        // current value.
        if (field != null && filterExpression != null) {
            // Edits keep the field id and replace only the value. Choosing a field of another type
            // changes the type passed here, which restarts the editor's text.
            PropertyValueField(
                project = project,
                label = "== ",
                property = filterExpression.value,
                type = field.fieldType.type(),
                onPropertyChanged = { onFilterExpressionChanged(filterExpression.copy(value = it)) },
            )
        }
    }
}
