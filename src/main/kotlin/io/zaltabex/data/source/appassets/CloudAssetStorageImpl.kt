/*
 * Adapts the domain's cloud asset storage interface to the cloud storage wrapper by forwarding
 * each upload with the same user, project and file.
 */
package io.zaltabex.data.source.appassets

import com.github.michaelbull.result.Result
import io.zaltabex.domain.appassets.interfaces.CloudAssetStorage
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.github.vinceglb.filekit.core.PlatformFile

class CloudAssetStorageImpl(private val wrapper: GoogleCloudStorageWrapper) : CloudAssetStorage {
    /**
     * The wrapper's Result, holding either blob info or the Throwable, reaches the caller
     * unmapped, so the caller handles failures.
     */
    override suspend fun uploadAsset(userId: String, projectId: String, file: PlatformFile): Result<BlobInfoWrapper, Throwable> {
        return wrapper.uploadAsset(userId, projectId, file)
    }
}
