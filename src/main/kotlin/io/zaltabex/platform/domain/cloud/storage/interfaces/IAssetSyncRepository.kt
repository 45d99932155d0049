package io.zaltabex.platform.domain.cloud.storage.interfaces

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

/** Brings a project's stored assets onto this device, for the app generated from it. */
interface IAssetSyncRepository {
    /**
     * Downloads each of [assetFiles] that this device has no copy of into the asset cache and
     * returns how many it downloaded. Throws when one can't be downloaded.
     */
    suspend fun syncAssets(userId: String, projectId: String, assetFiles: List<BlobInfoWrapper>): Int
}
