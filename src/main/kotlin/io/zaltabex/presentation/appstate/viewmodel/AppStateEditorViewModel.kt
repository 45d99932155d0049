/*
 * Turns each editor event into an app-state operation request for the fixed project and runs it
 * through the injected use cases. After the operation succeeds, it persists the whole project in a
 * second call. The save starts only once a Success result arrives, so a failed operation never
 * saves. Both steps report failure only by storing the exception in state.
 */
package io.zaltabex.presentation.appstate.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.appstate.model.AppStateOperationRequest
import io.zaltabex.domain.appstate.usecases.AppStateEditorUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorContract.Effect
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorContract.Event
import io.zaltabex.presentation.appstate.viewmodel.AppStateEditorContract.State
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class AppStateEditorViewModel(
    private val user: KMAuthUser?,
    private val project: Project
) : MviViewModel<Event, State, Effect>(), KoinComponent {

    /**
     * Koin resolves this lazily on first access, passing the possibly null user as the injection
     * parameter, so the first handled event triggers the lookup.
     */
    private val useCases: AppStateEditorUseCases by inject {
        parametersOf(user)
    }

    override fun createInitialState(): State {
        return State()
    }

    /**
     * Each event maps to one request bound to the constructor's project; for example,
     * OnAppStateDeleted(s) becomes Delete(project, s). The when stays exhaustive over the sealed
     * Event type.
     */
    override fun handleEvent(event: Event) {
        val request = when (event) {
            is Event.OnAppStateAdded -> AppStateOperationRequest.Add(project, event.appState)
            is Event.OnAppStateDeleted -> AppStateOperationRequest.Delete(project, event.appState)
            is Event.OnAppStateUpdated -> AppStateOperationRequest.Update(project, event.appState)
            is Event.OnDataTypeListDefaultValueUpdated -> AppStateOperationRequest.UpdateDefaultValues(
                project,
                event.appState,
                event.defaultValues
            )
        }

        operate(request = request)
    }

    private fun operate(request: AppStateOperationRequest) {
        // Every result delivered to this callback is handled. An Error replaces only exception,
        // while each Success chains into saveProject, so repeated Successes would start repeated
        // saves.
        collect(useCases.appStateOperation(request)) { result: Resource<Unit> ->
            when (result) {
                is Resource.Error -> setState {
                    copy(
                        exception = result.exception
                    )
                }

                is Resource.Success -> saveProject()
            }
        }
    }

    private fun saveProject() {
        // Persists the whole project, logged under this editor's name; success leaves state untouched.
        collect(
            useCases.updateProject(
                UpdateProjectRequest(
                    project = project,
                    source = "Estado de la app"
                )
            )
        ) { result: Resource<Unit> ->
            when (result) {
                is Resource.Error -> setState {
                    // copy keeps isLoading and overwrites any earlier exception, so only the
                    // latest failure is visible.
                    copy(
                        exception = result.exception
                    )
                }

                is Resource.Success -> {}
            }
        }
    }
}
