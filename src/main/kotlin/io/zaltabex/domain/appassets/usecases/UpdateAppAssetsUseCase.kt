/*
 * Applies one splash or launcher asset change to a project's in-memory holders, then saves the
 * whole project through UpdateProjectUseCase. The request's subtype picks which field is set, and
 * the Uploaded variants also register the blob in the project's asset lists. Any Resource.Error
 * from the save is rethrown, so the caller's flow sees the failure.
 */
package io.zaltabex.domain.appassets.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.UseCaseIn
import io.zaltabex.domain.appassets.model.UpdateAppAssetsRequest
import io.zaltabex.domain.project.UpdateProjectUseCase
import io.zaltabex.domain.project.model.UpdateProjectRequest
import kotlinx.coroutines.flow.first

class UpdateAppAssetsUseCase(
    private val updateProject: UpdateProjectUseCase,
) : UseCaseIn<UpdateAppAssetsRequest>() {

    override val block: suspend (UpdateAppAssetsRequest) -> Unit = { req ->
        val splash = req.project.appAssetHolder.splashScreenInfoHolder

        when (req) {
            is UpdateAppAssetsRequest.AndroidSplashIcon -> splash.androidSplashScreenImageBlobInfo.value = req.blobInfo
            is UpdateAppAssetsRequest.AndroidSplashBackground -> splash.androidSplashScreenBackgroundColor.value = req.color
            is UpdateAppAssetsRequest.IosSplashIcon -> splash.iOSSplashScreenImageBlobInfo.value = req.blobInfo
            is UpdateAppAssetsRequest.IosSplashBackground -> splash.iOSSplashScreenBackgroundColor.value = req.color
            is UpdateAppAssetsRequest.AndroidSplashIconUploaded -> {
                // Uploaded Android splash images are added to the icon list before being selected.
                req.project.assetHolder.icons.add(req.blobInfo)
                splash.androidSplashScreenImageBlobInfo.value = req.blobInfo
            }
            is UpdateAppAssetsRequest.IosSplashIconUploaded -> {
                // iOS uploads go to the image list, unlike the Android branch.
                req.project.assetHolder.images.add(req.blobInfo)
                splash.iOSSplashScreenImageBlobInfo.value = req.blobInfo
            }
            is UpdateAppAssetsRequest.LauncherIconUploaded -> {
                // Launcher icons are only selected and are not added to either asset list.
                req.project.appAssetHolder.launcherIconBlobInfo.value = req.blobInfo
            }
        }

        val result = updateProject(UpdateProjectRequest(req.project)).first()
        if (result is Resource.Error) throw result.exception
    }
    
}
