package io.zaltabex.domain.mobiledeployment.model

import io.zaltabex.domain.model.project.Project

/**
 * Bundles one Android deployment; onLog receives each log line as text, onAabBuilt the path of the
 * built bundle.
 */
data class DeployAndroidRequest(
    val project: Project,
    val userId: String,
    val config: AndroidDeploymentConfig,
    val onLog: (String) -> Unit,
    val onAabBuilt: (String) -> Unit = {},
)
