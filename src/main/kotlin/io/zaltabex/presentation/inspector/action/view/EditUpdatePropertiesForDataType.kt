package io.zaltabex.presentation.inspector.action.view

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import io.zaltabex.domain.model.action.DataFieldUpdateProperty
import io.zaltabex.domain.model.datatype.DataType
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.appscreen.screen.composenode.ComposeNode
import io.zaltabex.domain.model.type.defaultValue
import io.zaltabex.domain.model.type.type

/**
 * Edits the value each field of [dataType] is set to by a Firestore save or update. Fields with no
 * entry in [dataFieldUpdateProperties] start at their type's default; every edit reports the whole
 * list, one entry per field, in the data type's order.
 */
@Composable
fun EditUpdatePropertiesForDataType(
    project: Project,
    node: ComposeNode,
    dataFieldUpdateProperties: List<DataFieldUpdateProperty>,
    dataType: DataType,
    onUpdatePropertiesChanged: (List<DataFieldUpdateProperty>) -> Unit,
) {
    Column(modifier = Modifier.padding(vertical = 4.dp)) {
        Text(
            text = "Campos de ${dataType.className}",
            style = MaterialTheme.typography.labelMedium,
            modifier = Modifier.padding(bottom = 2.dp),
        )
        val current = dataType.fields.map { field ->
            dataFieldUpdateProperties.firstOrNull { it.fieldId == field.id }
                ?: DataFieldUpdateProperty(fieldId = field.id, value = field.fieldType.type().defaultValue())
        }
        dataType.fields.forEachIndexed { index, field ->
            PropertyValueField(
                project = project,
                label = field.variableName,
                property = current[index].value,
                type = field.fieldType.type(),
                onPropertyChanged = { newValue ->
                    onUpdatePropertiesChanged(
                        current.mapIndexed { i, property -> if (i == index) property.copy(value = newValue) else property }
                    )
                },
            )
        }
    }
}
