/*
 * Defines the MVI contract for the app-state editor. The state holds only loading and error
 * fields. Four events each name an app state to add, update, delete or give new default values.
 * The effect type declares no members.
 */
package io.zaltabex.presentation.appstate.viewmodel

import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import io.zaltabex.domain.model.state.AppState
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface AppStateEditorContract {

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null
    ) : BaseState

    sealed interface Event : UIEvent {
        data class OnAppStateAdded(val appState: AppState<*>) : Event
        data class OnAppStateUpdated(val appState: AppState<*>) : Event
        data class OnAppStateDeleted(val appState: AppState<*>) : Event
        /**
         * Carries the new default values together with the app state they belong to; the view
         * model turns both into an UpdateDefaultValues request.
         */
        data class OnDataTypeListDefaultValueUpdated(
            val appState: AppState<*>,
            val defaultValues: List<DataTypeDefaultValue>
        ) : Event
    }

    interface Effect : UIEffect
}
