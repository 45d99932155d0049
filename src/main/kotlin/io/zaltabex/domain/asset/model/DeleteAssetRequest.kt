/*
 * Bundles a stored blob, its project, an optional user and the collection to delete it from.
 */
package io.zaltabex.domain.asset.model

import com.sunildhiman90.kmauth.core.KMAuthUser

import io.zaltabex.domain.model.project.Project
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

data class DeleteAssetRequest(
    val blobInfoWrapper: BlobInfoWrapper,
    val project: Project,
    val KMAuthUser: KMAuthUser?,
    val targetCollection: AssetCollection,
)
