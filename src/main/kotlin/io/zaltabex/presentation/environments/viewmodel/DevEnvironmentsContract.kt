/*
 * Declares the MVI contract for an environments screen: State holds the environment list plus
 * selected and active ids, Event lists user actions on environments and their variables, and
 * Effect carries one-off failures.
 */
package io.zaltabex.presentation.environments.viewmodel

import io.zaltabex.domain.model.project.environment.Environment
import io.zaltabex.domain.model.project.environment.EnvironmentVariable
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent

interface DevEnvironmentsContract {
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val environments: List<Environment> = emptyList(),
        val selectedEnvironmentId: String = "",
        val activeEnvironmentId: String = "",
    ) : BaseState

    sealed interface Event : UIEvent {
        /**
         * Selection and activation are separate events, so the selected and active ids in State
         * can differ.
         */
        data class SelectEnvironment(val id: String) : Event
        data class SetActive(val id: String) : Event
        /**
         * Carries no data, so the new environment's id and name are not supplied by this event.
         */
        data object AddEnvironment : Event
        data class RenameEnvironment(val id: String, val name: String) : Event
        data class DeleteEnvironment(val id: String) : Event
        data class AddVariable(val environmentId: String) : Event
        /**
         * Carries the whole variable rather than a single changed field.
         */
        data class UpdateVariable(val environmentId: String, val variable: EnvironmentVariable) :
            Event
        data class DeleteVariable(val environmentId: String, val variableId: String) : Event
    }

    sealed interface Effect : UIEffect {
        data class OperationFailed(val reason: String) : Effect
    }
}
