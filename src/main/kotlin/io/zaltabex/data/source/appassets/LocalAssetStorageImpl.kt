/*
 * Adapts the domain's local asset storage interface to a local data source by forwarding each save
 * call with the same user, project and file.
 */
package io.zaltabex.data.source.appassets

import io.zaltabex.domain.appassets.interfaces.LocalAssetStorage
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource
import io.github.vinceglb.filekit.core.PlatformFile

class LocalAssetStorageImpl(private val saver: AssetLocalDataSource) : LocalAssetStorage {
    /**
     * Unlike the cloud upload, this returns blob info directly rather than a Result, so failures
     * are not wrapped here.
     */
    override suspend fun saveAssetLocally(userId: String, projectId: String, file: PlatformFile): BlobInfoWrapper {
        return saver.saveAssetLocally(userId, projectId, file)
    }
}
