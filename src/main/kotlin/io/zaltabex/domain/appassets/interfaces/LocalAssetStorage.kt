/*
 * Suspending save contract keyed by user and project ids, returning the BlobInfoWrapper bare
 * rather than inside a Result.
 */
package io.zaltabex.domain.appassets.interfaces

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.github.vinceglb.filekit.core.PlatformFile

interface LocalAssetStorage {
    suspend fun saveAssetLocally(
        userId: String,
        projectId: String,
        file: PlatformFile,
    ): BlobInfoWrapper
}
