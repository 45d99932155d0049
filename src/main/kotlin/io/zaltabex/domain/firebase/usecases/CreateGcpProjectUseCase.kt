package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.firebase.interfaces.FirebaseRepository
import io.zaltabex.domain.firebase.model.CreateGcpProjectRequest
import io.zaltabex.network.domain.HttpException

/**
 * Create a GCP project and, if the API returns an unfinished operation,
 * wait for it with [waitForOperation].
 *
 * Throws if project ID is already taken or the operation itself reports an error.
 */
class CreateGcpProjectUseCase(
    private val repository: FirebaseRepository,
) : UseCaseIn<CreateGcpProjectRequest>() {

    override val block: suspend (CreateGcpProjectRequest) -> Unit = { request ->
        try {
            val op = repository.createGcpProject(request.projectId, request.displayName, request.parent)
            // An operation already marked done needs no polling.
            if (!op.done) waitForOperation(op.name, repository)
            else op.error?.let { throw Exception("GCP project creation failed: ${it.message}") }
        } catch (e: HttpException) {
            // HTTP 409 means the ID is taken. The suggestion appends a random four-digit number,
            // e.g. "shop-4821".
            if (e.code == 409) throw Exception(
                "The project ID '${request.projectId}' is already taken. " +
                "GCP project IDs are globally unique — even deleted projects keep their ID. " +
                "Try adding a suffix, e.g. '${request.projectId}-${(1000..9999).random()}'."
            )
            // Other HTTP errors pass through unchanged.
            throw e
        }
    }
}
