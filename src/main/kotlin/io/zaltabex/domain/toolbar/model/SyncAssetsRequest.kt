/*
 * Names the user, project and asset blobs to synchronize.
 */
package io.zaltabex.domain.toolbar.model

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

data class SyncAssetsRequest(
    val userId: String,
    val projectId: String,
    val assetFiles: List<BlobInfoWrapper>
)
