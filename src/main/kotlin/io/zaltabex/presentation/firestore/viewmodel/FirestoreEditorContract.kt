/*
 * Holds the state and events of the Firestore collection editor screen as immutable values. State
 * is a data class, so a change is made by copy() with the new field values.
 */
package io.zaltabex.presentation.firestore.viewmodel

import io.zaltabex.domain.firestore.model.FirestoreSyncState
import io.zaltabex.domain.model.datatype.DataField
import io.zaltabex.domain.model.datatype.FieldType
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

/**
 * MVI contract for the Firestore collection editor screen.
 */
interface FirestoreEditorContract {

    /**
     * Every field has a default, so State() is a screen that is not loading, has no error, focused
     * collection or add error, shows Idle sync, is not connected and has refreshTick 0.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val focusedFirestoreCollectionIndex: Int? = null,
        val syncState: FirestoreSyncState = FirestoreSyncState.Idle,
        val firestoreConnected: Boolean = false,
        val collectionAddError: String? = null,
        val refreshTick: Int = 0,
    ) : BaseState

    sealed interface Event : UIEvent {
        /**
         * existingDataTypeId is nullable, so a collection can be added without naming an existing
         * data type.
         */
        data class OnFirestoreCollectionAdded(
            val collectionName: String,
            val existingDataTypeId: String?,
        ) : Event

        data class OnFocusedFirestoreCollectionIndexUpdated(val index: Int) : Event

        data class OnDataFieldAdded(val dataField: DataField) : Event

        data class OnDataFieldNameUpdated(val dataFieldIndex: Int, val inputName: String) : Event

        data class OnDataFieldDefaultValueUpdated(
            val dataFieldIndex: Int,
            val newFieldType: FieldType<*>,
        ) : Event

        data class OnDeleteDataField(val dataFieldIndex: Int) : Event

        /**
         * Data objects carry no payload, so each of these two events is a single shared instance.
         */
        data object OnDeleteFirestoreCollectionRelationship : Event

        data object OnRefreshFromFirestore : Event
    }

    /**
     * Effect adds no members to UIEffect.
     */
    interface Effect : UIEffect
}
