/*
 * Carries one file to upload, together with its project, the user id and the platform tab it
 * belongs to.
 */
package io.zaltabex.domain.mobiledeployment.model

import io.zaltabex.domain.model.project.Project
import io.github.vinceglb.filekit.core.PlatformFile

data class UploadDeploymentFileRequest(
    val project: Project,
    val userId: String,
    val file: PlatformFile,
    val platform: MobileDeploymentTab,
)
