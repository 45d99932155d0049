/*
 * Suspending upload contract keyed by user and project ids; failures come back as a Throwable
 * inside the Result instead of being thrown.
 */
package io.zaltabex.domain.appassets.interfaces

import com.github.michaelbull.result.Result

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.github.vinceglb.filekit.core.PlatformFile

interface CloudAssetStorage {
    suspend fun uploadAsset(
        userId: String,
        projectId: String,
        file: PlatformFile
    ): Result<BlobInfoWrapper, Throwable>
}
