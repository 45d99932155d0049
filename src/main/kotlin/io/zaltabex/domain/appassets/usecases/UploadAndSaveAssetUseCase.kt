/*
 * Uploads a file with UploadAssetUseCase and, if the upload succeeds, records the resulting blob
 * on the project through UpdateAppAssetsUseCase. The request's AssetType picks which Uploaded
 * variant is sent. An error from either step is rethrown. An UploadResult.Failure is returned
 * unchanged, with no project update.
 */
package io.zaltabex.domain.appassets.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseInOut
import io.zaltabex.domain.appassets.model.AssetType
import io.zaltabex.domain.appassets.model.UpdateAppAssetsRequest
import io.zaltabex.domain.appassets.model.UploadAndSaveAssetRequest
import io.zaltabex.domain.appassets.model.UploadAssetRequest
import io.zaltabex.domain.model.project.asset.UploadResult
import kotlinx.coroutines.flow.first

open class UploadAndSaveAssetUseCase(
    private val uploadAsset: UploadAssetUseCase,
    private val updateAppAssets: UpdateAppAssetsUseCase,
) : UseCaseInOut<UploadAndSaveAssetRequest, UploadResult>() {

    /**
     * first() takes only the first emitted Resource. An Error is rethrown, and anything else is
     * cast to Success.
     */
    override val block: suspend (UploadAndSaveAssetRequest) -> UploadResult = { req ->
        val uploadResult = uploadAsset(UploadAssetRequest(req.file, req.project)).first()

        if (uploadResult is Resource.Error) throw uploadResult.exception
        @Suppress("UNCHECKED_CAST")
        val uploadedAsset = (uploadResult as Resource.Success<UploadResult>).data

        if (uploadedAsset is UploadResult.Success) {
            val updateRequest = when (req.type) {
                AssetType.AndroidSplash ->
                    UpdateAppAssetsRequest.AndroidSplashIconUploaded(req.project, uploadedAsset.blobInfoWrapper)

                AssetType.IosSplash ->
                    UpdateAppAssetsRequest.IosSplashIconUploaded(req.project, uploadedAsset.blobInfoWrapper)

                AssetType.Launcher ->
                    UpdateAppAssetsRequest.LauncherIconUploaded(req.project, uploadedAsset.blobInfoWrapper)
            }

            // Runs after the upload, so if saving the project fails, the blob stays uploaded but
            // no result is returned.
            val updateResult = updateAppAssets(updateRequest).first()
            if (updateResult is Resource.Error) throw updateResult.exception
        }

        uploadedAsset
    }
    
}
