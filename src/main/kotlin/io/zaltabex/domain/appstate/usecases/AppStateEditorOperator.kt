package io.zaltabex.domain.appstate.usecases

import io.zaltabex.domain.model.datatype.DataTypeDefaultValue
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.state.AppState
import io.zaltabex.presentation.view.common.EventResult

/**
 * Adds, changes and removes the app states of a project, in place. A refused change leaves the
 * project as it was and reports why in [EventResult.errorMessages].
 */
class AppStateEditorOperator {

    /** Refuses an empty name and one another app state already has. */
    fun addAppState(project: Project, appState: AppState<*>): EventResult {
        val result = EventResult()
        val states = project.appStateHolder.appStates
        checkName(appState, states, result)
        if (result.errorMessages.isEmpty()) states.add(appState.rename(appState.name.trim()))
        return result
    }

    /** Replaces the app state with the same id, under the same name rules as [addAppState]. */
    fun updateAppState(project: Project, appState: AppState<*>): EventResult {
        val result = EventResult()
        val states = project.appStateHolder.appStates
        val index = states.indexOfFirst { it.id == appState.id }
        if (index == -1) {
            result.errorMessages.add("No existe el estado ${appState.name}")
            return result
        }
        checkName(appState, states, result)
        if (result.errorMessages.isEmpty()) states[index] = appState.rename(appState.name.trim())
        return result
    }

    fun deleteAppState(project: Project, id: String): EventResult {
        val result = EventResult()
        if (!project.appStateHolder.appStates.removeAll { it.id == id }) {
            result.errorMessages.add("No existe el estado $id")
        }
        return result
    }

    /** Sets the default list of a list-of-data-type state; other kinds of state are refused. */
    fun updateCustomDataTypeListDefaultValues(
        project: Project,
        id: String,
        values: List<DataTypeDefaultValue>,
    ): EventResult {
        val result = EventResult()
        val states = project.appStateHolder.appStates
        val index = states.indexOfFirst { it.id == id }
        val state = states.getOrNull(index)
        if (state is AppState.CustomDataTypeListAppState) {
            states[index] = state.copy(defaultValue = values)
        } else {
            result.errorMessages.add("El estado $id no es una lista de un tipo de datos")
        }
        return result
    }

    private fun checkName(appState: AppState<*>, states: List<AppState<*>>, result: EventResult) {
        val name = appState.name.trim()
        if (name.isEmpty()) {
            result.errorMessages.add("El nombre del estado no puede estar vacío")
        } else if (states.any { it.id != appState.id && it.name == name }) {
            result.errorMessages.add("Ya existe un estado llamado '$name'")
        }
    }
}
