/*
 * Reports the loaded project to onProjectSelected only when the state is Success; for any other
 * state, invoking the action does nothing.
 */
package io.zaltabex.presentation.project.view

import io.zaltabex.domain.model.project.LoadedProjectUiState
import io.zaltabex.domain.model.project.Project

private class SelectLoadedProjectAction(
    private val projectUiState: LoadedProjectUiState,
    private val onProjectSelected: (Project) -> Unit
) : () -> Unit {
    override fun invoke() {
        if (projectUiState is LoadedProjectUiState.Success) {
            onProjectSelected(projectUiState.project)
        }
    }
}
