/*
 * Shows the list entry at a given index as a DataTypeDetailFieldRow. The item is cast to
 * DataField, and name and default-value edits go straight to the screen callbacks. A delete
 * request leaves the row only through the shared MutableState, where it records the row's index
 * for whatever reads that state. Navigation to a data type does nothing here.
 */
package io.zaltabex.presentation.firestore.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.project.Project
import io.zaltabex.presentation.datatype.view.DataTypeDetailFieldRow

/**
 * A delete only writes this row's index into indexOfDataFieldToBeDeleted; the Int passed to
 * dataFieldDeleteRequest is ignored.
 */
internal class FirestoreItemsIndexedItem(
    private val items: List<Any>,
    private val callbacks: FirestoreCollectionScreenCallbacks,
    private val indexOfDataFieldToBeDeleted: MutableState<Int>,
    private val project: Project,
) {
    /**
     * The cast throws ClassCastException if the item at index is not a DataField. remember(index)
     * keeps the same delete lambda across recompositions until the index changes.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) =
        DataTypeDetailFieldRow(
            dataField = items[index] as DataField,
            index = index,
            onFieldNameUpdated = callbacks.onDataFieldNameUpdated,
            onDataFieldDefaultValueUpdated = callbacks.onDataFieldDefaultValueUpdated,
            // Marks this row's field as the one to delete.
            dataFieldDeleteRequest = remember(index) {
                { _: Int ->
                    indexOfDataFieldToBeDeleted.value = index
                }
            },
            project = project,
            onNavigateToDataType = {},
        )
}
