/*
 * Pairs a PlatformFile with its Project and AssetType in one immutable data-class request.
 */
package io.zaltabex.domain.appassets.model

import io.zaltabex.domain.model.project.Project
import io.github.vinceglb.filekit.core.PlatformFile

data class UploadAndSaveAssetRequest(
    val project: Project,
    val file: PlatformFile,
    val type: AssetType
)
