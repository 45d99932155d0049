/*
 * Asks the repository to add Firebase to a cloud project, then either waits on the returned
 * operation or checks it for an error; it returns no value.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.AddFirebaseToProjectRequest
import io.zaltabex.network.domain.HttpException

class AddFirebaseToProjectUseCase(
    private val repository: FirebaseRepository,
) : UseCaseIn<AddFirebaseToProjectRequest>() {

    override val block: suspend (AddFirebaseToProjectRequest) -> Unit = { request ->
        try {
            val op = repository.addFirebaseToProject(request.projectId)
            // An unfinished operation is passed by name to waitForOperation; a finished one with
            // an error becomes an exception carrying the error's message.
            if (!op.done) waitForOperation(op.name, repository)
            else op.error?.let { throw Exception("Adding Firebase failed: ${it.message}") }
        } catch (e: HttpException) {
            // A 409 conflict is treated as success
            if (e.code != 409) throw e
        }
    }
}
