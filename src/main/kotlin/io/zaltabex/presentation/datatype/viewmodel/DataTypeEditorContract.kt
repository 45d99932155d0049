/*
 * Defines the MVI contract for an editor of data types and enums: a State with loading and error
 * flags, the focused data type and enum indexes, and a refresh counter; a sealed set of Events the
 * view sends; and a member-less Effect marker. Several events carry no name or index of the item
 * they act on.
 */
package io.zaltabex.presentation.datatype.viewmodel

import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface DataTypeEditorContract {
    /**
     * Both focused indexes default to null, meaning nothing is focused. Because State is a data
     * class, changing refreshTick alone still makes it unequal to the previous State.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val focusedDataTypeIndex: Int? = null,
        val focusedEnumIndex: Int? = null,
        val refreshTick: Int = 0
    ) : BaseState

    /**
     * Being sealed lets a when over Event be exhaustive without an else branch.
     */
    sealed interface Event : UIEvent {
        data class OnDataTypeAdded(val dataTypeName: String) : Event
        data class OnDataTypeWithFieldsAdded(val dataTypeName: String, val fields: List<DataField> = emptyList()) :
            Event

        /**
         * Carries no index, so the event itself does not say which data type is deleted.
         */
        data object OnDataTypeDeleted : Event
        data class OnDataFieldAdded(val dataField: DataField) : Event
        data class OnDataFieldNameUpdated(val index: Int, val inputName: String) : Event
        data class OnDataFieldDefaultValueUpdated(val index: Int, val newFieldType: FieldType<*>) :
            Event

        data class OnFocusedDataTypeIndexUpdated(val index: Int) : Event
        data class OnDeleteDataField(val dataFieldIndex: Int) : Event
        data class OnFocusedEnumIndexUpdated(val index: Int) : Event
        data class OnEnumAdded(val enumName: String) : Event
        data class OnEnumValueAdded(val enumValue: String) : Event
        data class OnEnumValueUpdated(val index: Int, val value: String) : Event
        data object OnEnumDeleted : Event
        data class OnDeleteEnumValue(val enumValueIndex: Int) : Event
        /**
         * Only the two positions are carried; nothing here checks that they are in range or
         * different.
         */
        data class OnSwapEnumValueIndexes(val from: Int, val to: Int) : Event
    }

    interface Effect : UIEffect
}
