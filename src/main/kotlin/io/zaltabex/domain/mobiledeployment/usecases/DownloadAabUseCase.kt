package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentStorageRepository
import io.zaltabex.domain.mobiledeployment.model.DownloadAabRequest

/**
 * Copies the AAB into the user's Downloads folder.
 *
 * On success: logs "AAB saved to: <path>".
 */
open class DownloadAabUseCase(
    private val storageRepository: IDeploymentStorageRepository,
) : UseCaseIn<DownloadAabRequest>() {
    /**
     * The log line runs only after the copy returns, so a failed copy throws and never reports a
     * path.
     */
    override val block: suspend (DownloadAabRequest) -> Unit = { request ->
        val destination = storageRepository.copyToDownloads(request.aabPath)
        request.onLog("AAB saved to: $destination")
    }
}
