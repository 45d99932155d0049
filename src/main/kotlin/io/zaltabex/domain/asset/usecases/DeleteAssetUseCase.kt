/*
 * Removes one asset from a project and returns a success or failure result. With a user, the blob
 * is first deleted from cloud storage by its name; the asset is then dropped from the project's
 * image or icon list and from local storage. Without a user, only local storage and the list are
 * changed, and any exception becomes a failure result.
 */
package io.zaltabex.domain.asset.usecases

import com.github.michaelbull.result.onFailure

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.asset.model.AssetCollection
import io.zaltabex.domain.asset.model.DeleteAssetRequest
import io.zaltabex.domain.model.project.asset.RemoveResult
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource

open class DeleteAssetUseCase(
    private val storageWrapper: GoogleCloudStorageWrapper,
    private val localAssetSaver: AssetLocalDataSource,
) : UseCaseInOut<DeleteAssetRequest, RemoveResult>() {
    override val block: suspend (DeleteAssetRequest) -> RemoveResult
        get() = block@{ request ->
            val (blobInfoWrapper, project, kmAuthUser, collection) = request
            // A missing user becomes an empty id, which is passed only to the local delete.
            val userId = kmAuthUser?.id ?: ""

            if (kmAuthUser != null) {
                // The cloud delete runs before any local change, so a failure returns early and
                // leaves the project list and the local copy as they were.
                storageWrapper.deleteFile(blobInfoWrapper.blobId.name).onFailure { error ->
                    DBLogger.e("Failed to delete asset from cloud storage", error)
                    return@block RemoveResult.Failure(error.message, error.cause)
                }

                when (collection) {
                    AssetCollection.Images -> {
                        project.assetHolder.images.remove(blobInfoWrapper)
                    }

                    AssetCollection.Icons -> {
                        project.assetHolder.icons.remove(blobInfoWrapper)
                    }
                }
                localAssetSaver.deleteAsset(userId, project.id, blobInfoWrapper)
                return@block RemoveResult.Success(blobInfoWrapper)
            }

            try {
                // The local delete comes first here, so if it throws, the project list still holds
                // the blob.
                localAssetSaver.deleteAsset(userId, project.id, blobInfoWrapper)
                when (collection) {
                    AssetCollection.Images -> {
                        project.assetHolder.images.remove(blobInfoWrapper)
                    }

                    AssetCollection.Icons -> {
                        project.assetHolder.icons.remove(blobInfoWrapper)
                    }
                }
                return@block RemoveResult.Success(blobInfoWrapper)
            } catch (e: Exception) {
                DBLogger.e("Failed to delete asset locally", e)
                // The failure result keeps only the exception's message and cause.
                return@block RemoveResult.Failure(e.message, e.cause)
            }
        }
}
