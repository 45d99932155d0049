/*
 * Holds the project update and app state operation use cases together.
 */
package io.zaltabex.domain.appstate.usecases

import io.zaltabex.domain.project.UpdateProjectUseCase

data class AppStateEditorUseCases(
    val updateProject: UpdateProjectUseCase,
    val appStateOperation: AppStateOperationUseCase,
)
