/*
 * Chains two use cases: it adds Firebase to the project named by the request's projectId, then
 * connects that Firebase project to the request's project, and returns the projectId. Each step's
 * flow is read only for its first emitted value.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.model.AddFirebaseAndConnectRequest
import io.zaltabex.domain.firebase.model.AddFirebaseToProjectRequest
import io.zaltabex.domain.firebase.model.ConnectFirebaseProjectRequest
import kotlinx.coroutines.flow.first

class AddFirebaseAndConnectUseCase(
    private val addFirebaseToProject: AddFirebaseToProjectUseCase,
    private val connectFirebaseProject: ConnectFirebaseProjectUseCase,
) : UseCaseInOut<AddFirebaseAndConnectRequest, String>() {

    /**
     * A Resource.Error from the first step is rethrown, so connecting is never attempted when
     * adding fails; any other first result lets the chain continue.
     */
    override val block: suspend (AddFirebaseAndConnectRequest) -> String = { req ->
        addFirebaseToProject(AddFirebaseToProjectRequest(req.projectId))
            .first()
            .let { result ->
                if (result is Resource.Error) throw result.exception
            }

        connectFirebaseProject(
            ConnectFirebaseProjectRequest(req.project, req.projectId),
        )
            .first()
            .let { result ->
                if (result is Resource.Error) throw result.exception
            }

        req.projectId
    }
}
