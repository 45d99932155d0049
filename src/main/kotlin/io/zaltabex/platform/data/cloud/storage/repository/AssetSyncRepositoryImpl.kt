package io.zaltabex.platform.data.cloud.storage.repository

import com.github.michaelbull.result.getOrThrow
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.zaltabex.platform.domain.cloud.storage.interfaces.IAssetSyncRepository
import io.zaltabex.platform.getAssetCacheFileFor
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Assets kept only on this device (no bucket) are already here; the others are read from Cloud
 * Storage into the asset cache, where the generated app's copy instructions find them.
 */
class AssetSyncRepositoryImpl(
    private val storage: GoogleCloudStorageWrapper,
    private val localDataSource: AssetLocalDataSource,
) : IAssetSyncRepository {
    override suspend fun syncAssets(userId: String, projectId: String, assetFiles: List<BlobInfoWrapper>): Int {
        val missing = assetFiles.filter { it.blobId.bucket.isNotEmpty() && !localDataSource.getAssetFile(userId, projectId, it).exists() }
        missing.forEach { asset ->
            val bytes = storage.getFile(asset.blobId.name).getOrThrow { IllegalStateException("Asset ${asset.fileName} could not be downloaded", it) }
                .contentBytes ?: ByteArray(0)
            withContext(Dispatchers.IO) {
                getAssetCacheFileFor(userId, projectId, asset).apply { parentFile.mkdirs() }.writeBytes(bytes)
            }
        }
        return missing.size
    }
}
