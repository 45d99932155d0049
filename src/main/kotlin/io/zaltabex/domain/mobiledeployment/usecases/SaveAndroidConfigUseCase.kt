/*
 * Saves a project's Android deployment config by passing the request's project and config straight
 * to the repository, with no other logic.
 */
package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.model.SaveAndroidConfigRequest

/**
 * Saves the Android deployment configuration of a project.
 */
open class SaveAndroidConfigUseCase(
    private val repository: IDeploymentConfigRepository
) : UseCaseIn<SaveAndroidConfigRequest>() {
    /**
     * The base class receives its work through this override; nothing here checks the request or
     * changes the config.
     */
    override val block: suspend (SaveAndroidConfigRequest) -> Unit = { request ->
        repository.saveAndroidConfig(request.project, request.config)
    }
}
