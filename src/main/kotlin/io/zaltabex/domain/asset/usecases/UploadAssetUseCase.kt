/*
 * Uploads a file as a project asset and records it on the project. When a user is signed in, the
 * file goes to cloud storage and the returned blob info is also saved through the local data
 * source. Without a user, the file is only saved locally. In both cases the blob info is appended
 * to the project's image or icon list. The result is a Success holding the blob info, or a Failure
 * carrying a message and a cause.
 */
package io.zaltabex.domain.asset.usecases

import com.github.michaelbull.result.get
import com.github.michaelbull.result.getError
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.asset.model.AssetCollection
import io.zaltabex.domain.asset.model.UploadAssetRequest
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.logger.DBLogger
import io.zaltabex.platform.cloud.storage.GoogleCloudStorageWrapper
import io.zaltabex.platform.data.cloud.storage.source.local.AssetLocalDataSource

class UploadAssetUseCase(
    private val storageWrapper: GoogleCloudStorageWrapper,
    private val localAssetSaver: AssetLocalDataSource,
) : UseCaseInOut<UploadAssetRequest, UploadResult>() {

    override val block: suspend (UploadAssetRequest) -> UploadResult
        get() = upload@{ request ->
            val (platformFile, project, kmUser, collection) = request
            // With no user this becomes an empty id, and only the local branch below receives it.
            val userId = kmUser?.id.orEmpty()

            // A non-null user selects the cloud upload path.
            if (kmUser != null) {
                val result = storageWrapper.uploadAsset(userId, project.id, platformFile)
                if (result.isErr) {
                    // The !! cannot fail here because isErr guarantees an error value is present.
                    val error = result.getError()!!
                    DBLogger.e("Failed to upload asset to cloud storage", error)
                    return@upload UploadResult.Failure(
                        message = error.message,
                        cause = error.cause
                    )
                } else {
                    // A success that carries no blob info is still reported as a failure, and the
                    // project is left unchanged.
                    val blobInfo = result.get() ?: return@upload UploadResult.Failure(
                        message = "No blob info returned",
                        cause = null
                    )
                    // The project is updated only after the upload succeeds, so a failed upload
                    // adds nothing to its lists.
                    when (collection) {
                        AssetCollection.Images -> project.assetHolder.images.add(blobInfo)
                        AssetCollection.Icons -> project.assetHolder.icons.add(blobInfo)
                    }
                    // The uploaded blob is also recorded through the local data source under the
                    // same user and project ids.
                    localAssetSaver.saveAsset(
                        userId = userId,
                        projectId = project.id,
                        asset = blobInfo,
                    )
                    return@upload UploadResult.Success(blobInfo)
                }
            } else {
                // This path reports failures as exceptions rather than a result value, so they are
                // caught, logged and turned into a Failure.
                try {
                    val blobInfo = localAssetSaver.saveAssetLocally(
                        userId = userId,
                        projectId = project.id,
                        assetFile = platformFile,
                    )
                    // The list is updated only after saveAssetLocally returns, so a save that
                    // throws leaves the project untouched.
                    when (collection) {
                        AssetCollection.Images -> project.assetHolder.images.add(blobInfo)
                        AssetCollection.Icons -> project.assetHolder.icons.add(blobInfo)
                    }
                    return@upload UploadResult.Success(blobInfo)
                } catch (e: Exception) {
                    DBLogger.e("Failed to save asset locally", e)
                    return@upload UploadResult.Failure(
                        message = e.message,
                        cause = e.cause
                    )
                }
            }
        }
}
