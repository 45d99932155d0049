package io.zaltabex.domain.mobiledeployment.usecases

import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentConfigRepository
import io.zaltabex.domain.mobiledeployment.interfaces.IDeploymentStorageRepository
import io.zaltabex.domain.mobiledeployment.model.MobileDeploymentTab
import io.zaltabex.domain.mobiledeployment.model.UploadDeploymentFileRequest
import io.zaltabex.domain.mobiledeployment.model.UploadDeploymentFileResult

/**
 * Uploads the Android service-account file or the iOS API key to GCS and records
 * serviceAccountGcsPath or apiKeyGcsPath in the platform's storage config in one operation.
 */
open class UploadDeploymentFileUseCase(
    private val storageRepository: IDeploymentStorageRepository,
    private val configRepository: IDeploymentConfigRepository
) : UseCaseInOut<UploadDeploymentFileRequest, UploadDeploymentFileResult>() {
    /**
     * The upload runs before the config update, so the stored path changes only after uploadFile
     * returns; if it throws, the config is untouched. The result carries the file name, not the
     * storage path.
     */
    override val block: suspend (UploadDeploymentFileRequest) -> UploadDeploymentFileResult = { request ->
        // 1. Upload bytes to GCS
        val gcsPath = storageRepository.uploadFile(request.userId, request.project, request.platform, request.file)

        // 2. Store the uploaded path in the platform's storage config
        when (request.platform) {
            // copy keeps every other stored Android field and replaces only serviceAccountGcsPath.
            MobileDeploymentTab.Android ->
                configRepository.updateAndroidStorageConfig(request.project) { stored ->
                    stored.copy(serviceAccountGcsPath = gcsPath)
                }
            // Same as Android, but the path goes to apiKeyGcsPath.
            MobileDeploymentTab.Ios ->
                configRepository.updateIosStorageConfig(request.project) { stored ->
                    stored.copy(apiKeyGcsPath = gcsPath)
                }
        }

        UploadDeploymentFileResult(request.platform, request.file.name)
    }
}
