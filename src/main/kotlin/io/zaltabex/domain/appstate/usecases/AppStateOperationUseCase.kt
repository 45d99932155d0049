/*
 * Runs one app state edit request against a project by sending it by request kind to an
 * AppStateEditorOperator, then turns any error messages it reports into an exception.
 */
package io.zaltabex.domain.appstate.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.appstate.model.AppStateOperationRequest

open class AppStateOperationUseCase(
    private val operator: AppStateEditorOperator = AppStateEditorOperator(),
) : UseCaseIn<AppStateOperationRequest>() {
    /**
     * Delete passes only the app state's id, default value updates pass the id plus the new
     * values, and add and update pass the whole app state.
     */
    override val block: suspend (AppStateOperationRequest) -> Unit = { request ->
        val result =
            when (request) {
                is AppStateOperationRequest.Add -> operator.addAppState(request.project, request.appState)
                is AppStateOperationRequest.Delete -> operator.deleteAppState(request.project, request.appState.id)
                is AppStateOperationRequest.Update -> operator.updateAppState(request.project, request.appState)
                is AppStateOperationRequest.UpdateDefaultValues ->
                    operator.updateCustomDataTypeListDefaultValues(
                        request.project,
                        request.appState.id,
                        request.defaultValues,
                    )
            }
        if (result.errorMessages.isNotEmpty()) {
            // Messages are joined with a comma and a space, so errors "a" and "b" give "a, b"; an
            // empty list returns normally.
            throw IllegalStateException(result.errorMessages.joinToString())
        }
    }
}
