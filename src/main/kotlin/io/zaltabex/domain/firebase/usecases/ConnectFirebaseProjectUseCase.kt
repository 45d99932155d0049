/*
 * Connects a Firebase project to a project in three steps run in sequence: fetching the Firebase
 * project, registering apps for it under the project, and saving the project through
 * UpdateProjectUseCase. It returns the Firebase project id it was given.
 */
package io.zaltabex.domain.firebase.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.firebase.model.ConnectFirebaseProjectRequest
import io.zaltabex.domain.firebase.model.RegisterFirebaseAppsRequest
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import kotlinx.coroutines.flow.first

class ConnectFirebaseProjectUseCase(
    private val getFirebaseProject: GetFirebaseProjectUseCase,
    private val registerFirebaseApps: RegisterFirebaseAppsUseCase,
    private val updateProject: UpdateProjectUseCase,
) : UseCaseInOut<ConnectFirebaseProjectRequest, String>() {

    /**
     * Each step's flow is read only for its first value, and a Resource.Error there is rethrown. A
     * failed fetch skips registration and saving, and a failed registration leaves the project
     * unsaved. The fetched project itself is discarded.
     */
    override val block: suspend (ConnectFirebaseProjectRequest) -> String = { req ->
        // 1. Fetch the Firebase project
        getFirebaseProject(req.firebaseProjectId)
            .first()
            .let { result ->
                if (result is Resource.Error) throw result.exception
            }

        // 2. Register the Firebase apps
        registerFirebaseApps(
            RegisterFirebaseAppsRequest(
                firebaseProjectId = req.firebaseProjectId,
                project = req.project,
            ),
        )
            .first()
            .let { result ->
                if (result is Resource.Error) throw result.exception
            }

        // 3. Save the project
        updateProject(UpdateProjectRequest(req.project))
            .first()
            .let { result ->
                if (result is Resource.Error) throw result.exception
            }

        req.firebaseProjectId
    }
}
