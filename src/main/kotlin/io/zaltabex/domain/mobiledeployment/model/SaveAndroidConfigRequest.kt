/*
 * Pairs a project with the Android config to be saved for it.
 */
package io.zaltabex.domain.mobiledeployment.model

import io.zaltabex.domain.model.project.Project

data class SaveAndroidConfigRequest(
    val project: Project,
    val config: AndroidDeploymentConfig,
)
