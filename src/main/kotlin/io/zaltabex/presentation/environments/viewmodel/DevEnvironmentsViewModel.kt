/*
 * Keeps an immutable State in step with the project's environment holder and turns UI events into
 * environment requests. The init block seeds the state from the holder, then re-reads it through a
 * Compose snapshot flow whenever the holder changes, keeping the current selection only while that
 * environment still exists. Selection changes stay local. Every other event goes to the
 * environments use case: on success the state is rebuilt from the holder and the selection is
 * pinned to the affected environment. On failure, a one-shot OperationFailed effect carries the
 * exception message. Building a state requires the holder to contain at least one environment.
 */
package io.zaltabex.presentation.environments.viewmodel

import androidx.compose.runtime.snapshotFlow
import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.environments.model.EnvironmentRequest
import io.zaltabex.domain.environments.model.EnvironmentResult
import io.zaltabex.domain.environments.usecases.EnvironmentsUseCase
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.environment.EnvironmentHolder
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsContract.Effect
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsContract.Event
import io.zaltabex.presentation.environments.viewmodel.DevEnvironmentsContract.State
import io.zaltabex.presentation.mvi.MviViewModel
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

/**
 * ViewModel for the Environments dev-mode editor panel.
 */
class DevEnvironmentsViewModel(
    private val project: Project,
    private val KMAuthUser: KMAuthUser
) : MviViewModel<Event, State, Effect>(), KoinComponent {

    /**
     * Resolved lazily through Koin on first use, passing the constructor's user as the injection
     * parameter.
     */
    private val environmentsUseCase: EnvironmentsUseCase by inject { parametersOf(KMAuthUser) }
    /**
     * A getter rather than a stored value, so each read goes through the project's current holder.
     */
    private val holder: EnvironmentHolder get() = project.environmentHolder

    init {
        // Seed initial state from the current holder contents
        setState { buildState() }
        // A git restore or a collaborator's edit replaces the holder's contents in place; the state
        // follows them, keeping the selection while it still exists.
        collect(snapshotFlow { buildState() }) { built ->
            setState { built.copy(selectedEnvironmentId = selectedEnvironmentId.takeIf { id -> built.environments.any { it.id == id } } ?: built.selectedEnvironmentId) }
        }
    }

    /**
     * An empty default; the init block replaces it with a snapshot of the holder.
     */
    override fun createInitialState(): State {
        return State()
    }

    override fun handleEvent(event: Event) {
        when (event) {

            is Event.SelectEnvironment -> {
                // No request is sent here; the snapshot flow later keeps this id only while an
                // environment with it exists.
                setState { copy(selectedEnvironmentId = event.id) }
            }

            is Event.SetActive -> {
                // Only the active id is changed, so the list and selection keep their current
                // values.
                perform(EnvironmentRequest.SetActive(project, event.id)) {
                    setState { copy(activeEnvironmentId = event.id) }
                }
            }

            Event.AddEnvironment -> {
                // Handled outside perform because the success payload is needed; an Add request is
                // expected to yield EnvironmentResult.Added, which the cast relies on.
                collect(environmentsUseCase.invoke(EnvironmentRequest.Add(project))) { resource ->
                    when (resource) {
                        is Resource.Success -> {
                            val newId = (resource.data as EnvironmentResult.Added).environment.id
                            // Overrides buildState's default of the first environment so the new
                            // one appears selected.
                            setState { buildState().copy(selectedEnvironmentId = newId) }
                        }

                        is Resource.Error -> {
                            // A null exception message falls back to a fixed text so the effect
                            // always has a message.
                            setEffect { Effect.OperationFailed(resource.exception.message ?: "Operation failed") }
                        }
                    }
                }
            }

            is Event.RenameEnvironment -> {
                perform(EnvironmentRequest.Rename(project, event.id, event.name)) {
                    // The rebuild picks up the new name from the holder, and the renamed
                    // environment stays selected.
                    setState { buildState().copy(selectedEnvironmentId = event.id) }
                }
            }

            is Event.DeleteEnvironment -> {
                // The call to first() requires the holder to still hold at least one environment
                // after the delete.
                perform(EnvironmentRequest.Delete(project, event.id)) {
                    // Pick the new first environment as selected.
                    setState { buildState().copy(selectedEnvironmentId = holder.environments.first().id) }
                }
            }

            is Event.AddVariable -> {
                // Variable edits pin the selection to the edited environment rather than resetting
                // it to the first one.
                perform(EnvironmentRequest.AddVariable(project, event.environmentId)) {
                    setState { buildState().copy(selectedEnvironmentId = event.environmentId) }
                }
            }

            is Event.UpdateVariable -> {
                perform(EnvironmentRequest.UpdateVariable(project, event.environmentId, event.variable)) {
                    setState { buildState().copy(selectedEnvironmentId = event.environmentId) }
                }
            }

            is Event.DeleteVariable -> {
                perform(EnvironmentRequest.DeleteVariable(project, event.environmentId, event.variableId)) {
                    setState { buildState().copy(selectedEnvironmentId = event.environmentId) }
                }
            }
        }
    }

    /**
     * Fires one [EnvironmentRequest] and calls [onSuccess] when it succeeds.
     * Emits [Effect.OperationFailed] on domain errors.
     */
    private fun perform(request: EnvironmentRequest, onSuccess: () -> Unit) {
        // The flow is collected, and onSuccess runs only when it emits Success. A Delete failure,
        // for example, leaves the state untouched and emits only the effect.
        collect(environmentsUseCase.invoke(request)) { resource ->
            when (resource) {
                is Resource.Success -> onSuccess()
                is Resource.Error -> {
                    setEffect { Effect.OperationFailed(resource.exception.message ?: "Operation failed") }
                }
            }
        }
    }

    // ── State builder ─────────────────────────────────────────────────────────

    /**
     * Reads the current holder contents and maps them to an immutable [State].
     */
    internal fun buildState(): State {
        // Inside snapshotFlow, the snapshot-state reads made here decide when the flow emits
        // again. toList gives the State its own list, separate from the holder's.
        return State(
            environments = holder.environments.toList(),
            selectedEnvironmentId = holder.environments.first().id,
            activeEnvironmentId = holder.activeEnvironmentId.value
        )
    }
}
