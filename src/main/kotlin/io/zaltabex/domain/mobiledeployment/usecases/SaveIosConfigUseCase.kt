/*
 * Saves a project's iOS deployment config by passing the request's project and config straight to
 * the repository.
 */
package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.model.SaveIosConfigRequest

/**
 * Saves the iOS deployment configuration of a project.
 */
open class SaveIosConfigUseCase(
    private val repository: IDeploymentConfigRepository
) : UseCaseIn<SaveIosConfigRequest>() {
    /**
     * Returns Unit, so a failed save can surface only as an exception from the repository call.
     */
    override val block: suspend (SaveIosConfigRequest) -> Unit = { request ->
        repository.saveIosConfig(request.project, request.config)
    }
}
