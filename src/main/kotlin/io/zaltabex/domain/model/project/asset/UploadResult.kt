package io.zaltabex.domain.model.project.asset

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

/**
 * Outcome of one asset upload. A failed upload is returned as [Failure], not thrown.
 */
sealed interface UploadResult {
    data object NotStarted : UploadResult

    data object Uploading : UploadResult

    data class Success(val blobInfoWrapper: BlobInfoWrapper) : UploadResult

    data class Failure(val message: String?, val cause: Throwable?) : UploadResult
}
