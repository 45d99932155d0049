/*
 * Lets callers observe the project being edited through the repository's flow.
 */
package io.zaltabex.domain.project.usecases

import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.project.interfaces.IProjectRepository
import kotlinx.coroutines.flow.Flow

class ObserveEditingProjectUseCase(
    val repository: IProjectRepository
) {
    /**
     * Returns the repository's flow untouched, and its emissions may be null.
     */
    operator fun invoke(): Flow<Project?> {
        return repository.editingProject
    }
}
