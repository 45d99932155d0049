/*
 * Records which deployment tab an upload was for and the uploaded file's name.
 */
package io.zaltabex.domain.mobiledeployment.model

data class UploadDeploymentFileResult(
    val platform: MobileDeploymentTab,
    val fileName: String,
)
