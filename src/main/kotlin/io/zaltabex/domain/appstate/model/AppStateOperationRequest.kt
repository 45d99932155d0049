/*
 * Models the four kinds of change a caller can request on an app state, as a closed set of request
 * types that each name the target project and state.
 */
package io.zaltabex.domain.appstate.model

import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.state.AppState

/**
 * Being sealed, a when over these requests can be exhaustive without an else branch.
 */
sealed interface AppStateOperationRequest {

    val project: Project

    data class Add(
        override val project: Project,
        val appState: AppState<*>
    ) : AppStateOperationRequest

    data class Update(
        override val project: Project,
        val appState: AppState<*>
    ) : AppStateOperationRequest

    /**
     * Alone among the requests, this one also carries the default values to apply to the state.
     */
    data class UpdateDefaultValues(
        override val project: Project,
        val appState: AppState<*>,
        val defaultValues: List<DataTypeDefaultValue>
    ) : AppStateOperationRequest

    data class Delete(
        override val project: Project,
        val appState: AppState<*>
    ) : AppStateOperationRequest
}
