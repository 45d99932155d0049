package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.model.AddFirebaseAndConnectRequest
import io.zaltabex.domain.firebase.model.CreateAndConnectFirebaseProjectRequest
import io.zaltabex.domain.firebase.model.CreateGcpProjectRequest
import kotlinx.coroutines.flow.first

/**
 * Creates a GCP project whose ID is `projectId + PROJECT_ID_SUFFIX`, then adds Firebase
 * to it and connects it. Returns the full project ID.
 */
class CreateAndConnectFirebaseProjectUseCase(
    private val createGcpProject: CreateGcpProjectUseCase,
    private val addFirebaseAndConnect: AddFirebaseAndConnectUseCase,
) : UseCaseInOut<CreateAndConnectFirebaseProjectRequest, String>() {

    /**
     * Each call's Flow is read only for its first emission. An Error there is rethrown before the
     * next step, so Firebase is never added when project creation fails.
     */
    override val block: suspend (CreateAndConnectFirebaseProjectRequest) -> String = { req ->
        val fullProjectId = req.projectId + PROJECT_ID_SUFFIX
        createGcpProject(CreateGcpProjectRequest(fullProjectId, req.displayName, req.parent))
            .first()
            .also { if (it is Resource.Error) throw it.exception }
        addFirebaseAndConnect(AddFirebaseAndConnectRequest(req.project, fullProjectId))
            .first()
            .also { if (it is Resource.Error) throw it.exception }
        fullProjectId
    }

    companion object {
        /**
         * Appended to the requested ID, e.g. "shop" becomes "shop-zaltabex".
         */
        const val PROJECT_ID_SUFFIX = "-zaltabex"
    }
}
