/*
 * Forwards a project ID to the repository's getFirebaseProject and returns the Firebase project it
 * gives back, wrapped as a single-input, single-output use case.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.FirebaseProject

/** Fetch the Firebase project for a project ID. */
class GetFirebaseProjectUseCase(
    private val repository: FirebaseRepository,
) : UseCaseInOut<String, FirebaseProject>() {

    /**
     * Declared as a getter, so each read of block gives a new lambda that passes the ID on
     * unchanged.
     */
    override val block: suspend (String) -> FirebaseProject
        get() = { projectId -> repository.getFirebaseProject(projectId) }
}
