/*
 * Bundles one iOS deployment; unlike the Android request, it has no bundle-built callback.
 */
package io.zaltabex.domain.mobiledeployment.model

import io.zaltabex.domain.model.project.Project

data class DeployIosRequest(
    val project: Project,
    val userId: String,
    val config: IosDeploymentConfig,
    val onLog: (String) -> Unit,
)
