/*
 * Carries the project and user identifier for a code download.
 */
package io.zaltabex.domain.toolbar.model

import io.zaltabex.domain.model.project.Project

data class DownloadCodeRequest(
    val project: Project,
    val userId: String,
)
