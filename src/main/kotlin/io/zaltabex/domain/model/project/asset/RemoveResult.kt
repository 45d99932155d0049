package io.zaltabex.domain.model.project.asset

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper

/**
 * Outcome of one asset removal; [Removing] is shown while it runs.
 */
sealed interface RemoveResult {
    data object NotStarted : RemoveResult

    data class Removing(val blobInfoWrapper: BlobInfoWrapper) : RemoveResult

    data class Success(val blobInfoWrapper: BlobInfoWrapper) : RemoveResult

    data class Failure(val message: String?, val cause: Throwable?) : RemoveResult
}
