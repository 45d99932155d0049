package io.zaltabex.domain.mobiledeployment.model

import io.zaltabex.domain.model.project.Project

/**
 * Bundles one Android deployment; onLog receives each log line as text.
 */
data class DeployAndroidRequest(
    val project: Project,
    val userId: String,
    val config: AndroidDeploymentConfig,
    val onLog: (String) -> Unit,
)
