/*
 * Declares the event, state and effect types for the API editor: user actions arrive as Event
 * values, and the screen's data is held in one immutable State. The State defaults describe an
 * empty project with no focused index, no definition in edit, no selected JSON element and no call
 * started.
 */
package io.zaltabex.presentation.apieditor.viewmodel

import io.zaltabex.domain.apicall.model.ApiResponseUiState
import io.zaltabex.domain.model.apieditor.ApiDefinition
import io.zaltabex.domain.model.apieditor.JsonWithJsonPath
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.issue.DestinationContext
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface ApiEditorContract {

    sealed interface Event: UIEvent {
        data object OnExecuteApiCall : Event
        data class OnJsonElementSelected(val jsonWithJsonPath: JsonWithJsonPath) : Event
        data class OnApiDefinitionCopied(val apiDefinition: ApiDefinition) : Event
        data class OnApiDefinitionDeleted(val apiDefinition: ApiDefinition) : Event
        data class OnFocusedApiDefinitionUpdated(val index: Int) : Event
        data class OnApiDefinitionSaved(val apiDefinition: ApiDefinition) : Event
        data object OnApiDefinitionCreated : Event
        data object OnFocusedApiDefinitionDeleted : Event
        /**
         * The definition is nullable, so this event may carry no definition at all.
         */
        data class OnApiDefinitionUpdated(val apiDefinition: ApiDefinition?) : Event
        data class OnSetPendingFocus(val context: DestinationContext.ApiEditorScreen) : Event
    }

    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val editingProject: Project = Project(),
        val focusedApiIndex: Int? = null,
        val apiDefinitionInEdit: ApiDefinition? = null,
        val apiResponse: ApiResponseUiState = ApiResponseUiState.NotStarted,
        val selectedJsonElement: JsonWithJsonPath? = null,
    ) : BaseState

    /**
     * Declares no members, so the contract adds no screen-specific effects beyond UIEffect.
     */
    interface Effect : UIEffect
}
