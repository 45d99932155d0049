package io.zaltabex.domain.platform.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.platform.model.UpdatePlatformRequest
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import kotlinx.coroutines.flow.first

/**
 * Updates a [Project]'s platform configuration.
 *
 * Delegates to [UpdateProjectUseCase] after applying
 * the new platform values to the project model.
 */
class UpdatePlatformUseCase(
    private val updateProject: UpdateProjectUseCase,
) : UseCaseIn<UpdatePlatformRequest>() {

    /**
     * Changes the caller's project before saving. Only the first emission is read, and an error
     * result is rethrown so the caller sees the failure.
     */
    override val block: suspend (UpdatePlatformRequest) -> Unit = { req ->
        req.project.platformHolder = req.platformHolder
        updateProject(
            UpdateProjectRequest(req.project)
        ).first().let { if (it is Resource.Error) throw it.exception }
    }
}
