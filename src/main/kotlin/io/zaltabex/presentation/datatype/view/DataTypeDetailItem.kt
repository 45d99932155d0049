/*
 * Renders one row of the data-type detail list. It looks up the DataField at the lazy-list index
 * and passes it to DataTypeDetailFieldRow, together with the callbacks and project held by the
 * class. The default-value and delete callbacks are wrapped in remembered handler objects, so
 * recompositions of the same row reuse them.
 */
package io.zaltabex.presentation.datatype.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.domain.model.project.Project

internal class DataTypeDetailItem(
    private val items: List<DataField>,
    private val onDataFieldNameUpdated: (index: Int, dataFieldName: String) -> Unit,
    private val onDataFieldDefaultValueUpdated: (index: Int, newFieldType: FieldType<*>) -> Unit,
    private val project: Project,
    private val onNavigateToDataType: (dataTypeUuid: String) -> Unit,
    private val indexOfDataFieldToBeDeleted: MutableState<Int?>,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        // An index outside items throws here before anything is drawn.
        val item: DataField = items[index]
        val dataField: DataField = item
        val index: Int = index
        val onFieldNameUpdated: Function2<Int, String, Unit> = onDataFieldNameUpdated
        // Keyed on the callback: a new upstream lambda builds a new wrapper, while an unchanged
        // one keeps the same instance.
        val onDataFieldDefaultValueUpdated: Function2<Int, FieldType<*>, Unit> =
            remember(onDataFieldDefaultValueUpdated) { FieldDefaultValueUpdatedHandler(onDataFieldDefaultValueUpdated) }
        // Keyed only on index, so a row that moves from position 3 to 2 gets a fresh request that
        // marks 2 for deletion.
        val dataFieldDeleteRequest: Function1<Int, Unit> =
            remember(index) { DataFieldDeleteRequest(index = index, indexOfDataFieldToBeDeleted) }
        val project: Project = project
        val onNavigateToDataType: Function1<String, Unit> = onNavigateToDataType
        DataTypeDetailFieldRow(
            dataField = dataField,
            index = index,
            onFieldNameUpdated = onFieldNameUpdated,
            onDataFieldDefaultValueUpdated = onDataFieldDefaultValueUpdated,
            dataFieldDeleteRequest = dataFieldDeleteRequest,
            project = project,
            onNavigateToDataType = onNavigateToDataType,
        )
    }
}
