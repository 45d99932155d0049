/*
 * Carries the picked file and its target project into UploadAssetUseCase.
 */
package io.zaltabex.domain.appassets.model

import io.zaltabex.domain.model.project.Project
import io.github.vinceglb.filekit.core.PlatformFile

data class UploadAssetRequest(
    val file: PlatformFile,
    val project: Project,
)
