/*
 * Wraps the repository's configure call as a use case that takes a project id and returns the
 * repository's Boolean result unchanged.
 */
package io.zaltabex.domain.firestore.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firestore.interfaces.IFirestoreRepository

class ConfigureFirestoreUseCase(
    private val repository: IFirestoreRepository,
) : UseCaseInOut<String, Boolean>() {

    override val block: suspend (String) -> Boolean = { projectId ->
        repository.configure(projectId)
    }
}
