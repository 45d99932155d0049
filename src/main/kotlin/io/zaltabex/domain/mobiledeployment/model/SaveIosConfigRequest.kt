/*
 * Pairs a project with the iOS config to be saved for it.
 */
package io.zaltabex.domain.mobiledeployment.model

import io.zaltabex.domain.model.project.Project

data class SaveIosConfigRequest(
    val project: Project,
    val config: IosDeploymentConfig,
)
