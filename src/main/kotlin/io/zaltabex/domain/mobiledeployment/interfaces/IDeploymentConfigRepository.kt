/*
 * Declares suspend operations on a Project for the deployment settings. They cover loading the
 * whole config, saving the Android and iOS forms separately, obtaining signing credentials, and
 * changing each platform's storage config through a caller-supplied function. Callers must run
 * inside a coroutine.
 */
package io.zaltabex.domain.mobiledeployment.interfaces

import io.zaltabex.domain.mobiledeployment.model.AndroidDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.IosDeploymentConfig
import io.zaltabex.domain.mobiledeployment.model.LoadDeploymentConfigResult
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.deployment.AndroidDeploymentStorageConfig
import io.zaltabex.domain.model.project.deployment.IosDeploymentStorageConfig

/**
 * Contract for loading and persisting mobile deployment form configurations.
 */
interface IDeploymentConfigRepository {
    /**
     * Never null: a project without deployment settings yields the defaults of its config.
     */
    suspend fun loadConfig(project: Project): LoadDeploymentConfigResult

    /**
     * Persists only the Android form; iOS settings are saved through the separate method below.
     */
    suspend fun saveAndroidConfig(
        project: Project,
        config: AndroidDeploymentConfig,
    )

    suspend fun saveIosConfig(
        project: Project,
        config: IosDeploymentConfig,
    )

    /**
     * Returns two strings as a Pair, and only the implementation fixes which is which, so
     * destructure them in its order.
     */
    suspend fun ensureSigningCredentials(project: Project): Pair<String, String>

    /**
     * The caller passes a function from the current Android storage config to its replacement, not
     * a complete new value.
     */
    suspend fun updateAndroidStorageConfig(
        project: Project,
        transform: (AndroidDeploymentStorageConfig) -> AndroidDeploymentStorageConfig,
    )

    /**
     * iOS counterpart of the Android storage update, using IosDeploymentStorageConfig.
     */
    suspend fun updateIosStorageConfig(
        project: Project,
        transform: (IosDeploymentStorageConfig) -> IosDeploymentStorageConfig,
    )
}
