package io.zaltabex.domain.model.project

/** A project of the dashboard's list as it loads. */
sealed interface LoadedProjectUiState {
    data object Loading : LoadedProjectUiState

    data class Success(val project: Project) : LoadedProjectUiState
}
