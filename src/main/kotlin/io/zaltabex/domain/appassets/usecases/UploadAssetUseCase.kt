/*
 * Stores an asset on local storage or in cloud storage, depending on whether a user id is present,
 * and turns each outcome into an UploadResult. Local failures arrive as exceptions and cloud
 * failures as a Result error. Both are logged and become UploadResult.Failure, so errors are
 * reported as data rather than thrown.
 */
package io.zaltabex.domain.appassets.usecases

import com.github.michaelbull.result.mapBoth
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.appassets.interfaces.CloudAssetStorage
import io.zaltabex.domain.appassets.interfaces.LocalAssetStorage
import io.zaltabex.domain.appassets.model.UploadAssetRequest
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.logger.DBLogger

class UploadAssetUseCase(
    private val cloudStorage: CloudAssetStorage,
    private val localStorage: LocalAssetStorage,
    private val userId: String?,
) : UseCaseInOut<UploadAssetRequest, UploadResult>() {

    /**
     * A getter, so a new lambda is built on each access. It captures the userId fixed at
     * construction.
     */
    override val block: suspend (UploadAssetRequest) -> UploadResult
        get() = { request ->
            if (userId.isNullOrEmpty()) {
                try {
                    // In this branch userId is null or empty, so null is replaced by an empty
                    // string.
                    val blobInfo = localStorage.saveAssetLocally(userId ?: "", request.project.id, request.file)
                    UploadResult.Success(blobInfo)
                } catch (e: Exception) {
                    DBLogger.e("Failed to save asset locally", e)
                    UploadResult.Failure(e.message, e.cause)
                }
            } else {
                // A success that carries null blob info is still turned into a Failure.
                cloudStorage.uploadAsset(userId, request.project.id, request.file)
                    .mapBoth(
                        success = { blobInfo ->
                            if (blobInfo != null) UploadResult.Success(blobInfo)
                            else UploadResult.Failure("No blob info returned", null)
                        },
                        failure = { error ->
                            DBLogger.e("Failed to upload asset to cloud", error)
                            UploadResult.Failure(error.message, error.cause)
                        }
                    )
            }
        }

}
