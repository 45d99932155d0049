/*
 * Bundles a picked file, its project, an optional user and the target asset collection for an
 * upload.
 */
package io.zaltabex.domain.asset.model

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.model.project.Project
import io.github.vinceglb.filekit.core.PlatformFile

data class UploadAssetRequest(
    val file: PlatformFile,
    val project: Project,
    val KMAuthUser: KMAuthUser?,
    val targetCollection: AssetCollection,
)
