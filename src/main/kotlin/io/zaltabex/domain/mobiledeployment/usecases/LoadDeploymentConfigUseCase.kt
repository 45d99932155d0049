/*
 * Loads a project's deployment config by handing the whole Project to the config repository.
 */
package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.model.LoadDeploymentConfigResult
import io.zaltabex.domain.model.project.Project

/** Reads the deployment config for the given project. */
open class LoadDeploymentConfigUseCase(
    private val repository: IDeploymentConfigRepository,
) : UseCaseInOut<Project, LoadDeploymentConfigResult>() {
    /**
     * The repository's result is returned unchanged, so any failure it raises reaches the caller.
     */
    override val block: suspend (Project) -> LoadDeploymentConfigResult = { project ->
        repository.loadConfig(project)
    }
}
