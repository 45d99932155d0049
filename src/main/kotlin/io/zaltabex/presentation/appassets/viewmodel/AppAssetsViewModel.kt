/*
 * Turns app-asset editing events into calls to two use cases and reports what happened.
 * handleEvent sends colour changes and icon changes to saveAsset, with each request built for the
 * fixed project. It sends file uploads to uploadAndSave, tagged with an AssetType. Upload progress
 * and results are kept in the state's uploadResult, so the UI can keep showing them. Save outcomes
 * are sent only as one-shot effects. Both use cases come from Koin with the signed-in user as
 * their parameter.
 */
package io.zaltabex.presentation.appassets.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.appassets.model.AssetType
import io.zaltabex.domain.appassets.model.UpdateAppAssetsRequest
import io.zaltabex.domain.appassets.model.UploadAndSaveAssetRequest
import io.zaltabex.domain.appassets.usecases.UpdateAppAssetsUseCase
import io.zaltabex.domain.appassets.usecases.UploadAndSaveAssetUseCase
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.presentation.mvi.MviViewModel
import io.github.vinceglb.filekit.core.PlatformFile
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class AppAssetsViewModel(
    private val project: Project,
    private val KMAuthUser: KMAuthUser,

    ) : MviViewModel<
    AppAssetsContract.Event,
    AppAssetsContract.State,
    AppAssetsContract.Effect
>(), KoinComponent {

    // Koin's inject is lazy, so each use case is only resolved, with KMAuthUser as its parameter,
    // the first time an event needs it rather than when the view model is built.
    private val updateAppAssets: UpdateAppAssetsUseCase by inject { parametersOf(KMAuthUser) }
    private val uploadAndSaveAsset: UploadAndSaveAssetUseCase by inject { parametersOf(KMAuthUser) }

    override fun createInitialState(): AppAssetsContract.State = AppAssetsContract.State()

    override fun handleEvent(event: AppAssetsContract.Event) {
        // The three Upload events send a file through uploadAndSave. The other four events send an
        // icon reference or colour for an already-known asset through saveAsset.
        when (event) {
            is AppAssetsContract.Event.OnChangeAndroidSplashScreenImageIcon -> saveAsset(
                UpdateAppAssetsRequest.AndroidSplashIcon(
                    project = project,
                    blobInfo = event.blobInfoWrapper,
                )
            )

            is AppAssetsContract.Event.OnChangeAndroidSplashBackgroundColor -> saveAsset(
                UpdateAppAssetsRequest.AndroidSplashBackground(
                    project = project,
                    color = event.color,
                )
            )

            is AppAssetsContract.Event.OnUploadAndroidSplashScreenImageIcon -> uploadAndSave(
                event.file,
                AssetType.AndroidSplash,
            )

            is AppAssetsContract.Event.OnChangeIosSplashBackgroundColor -> saveAsset(
                UpdateAppAssetsRequest.IosSplashBackground(
                    project = project,
                    color = event.color,
                )
            )

            is AppAssetsContract.Event.OnChangeIosSplashScreenImageIcon -> saveAsset(
                UpdateAppAssetsRequest.IosSplashIcon(
                    project = project,
                    blobInfo = event.blobInfoWrapper,
                )
            )

            is AppAssetsContract.Event.OnUploadIosSplashScreenImageIcon -> uploadAndSave(
                event.file,
                AssetType.IosSplash,
            )

            is AppAssetsContract.Event.OnUploadLauncherIcon -> uploadAndSave(
                event.file,
                AssetType.Launcher,
            )
        }
    }

    /**
     * Saves the asset change and reports the outcome as an effect.
     */
    private fun saveAsset(request: UpdateAppAssetsRequest) {
        // The lambda handles each Resource that the use case produces, and every one of them
        // becomes an effect. Nothing in the state records a save, so the UI learns of it only
        // through the effect.
        collect(updateAppAssets(request)) { result ->
            when (result) {
                is Resource.Success -> setEffect { AppAssetsContract.Effect.AssetSaved }
                is Resource.Error -> setEffect {
                    // When the exception has no message, the fixed text is used so that SaveFailed
                    // always has something to show.
                    AppAssetsContract.Effect.SaveFailed(
                        result.exception.message ?: "Save failed",
                    )
                }
            }
        }
    }

    /**
     * Uploads the chosen file, then emits the resulting [UploadResult] as state.
     * On `Success` it also emits an `AssetSaved` effect.
     */
    private fun uploadAndSave(file: PlatformFile, type: AssetType) {
        // Setting Uploading before the work starts lets the UI show progress at once, before the
        // use case produces anything.
        setState { copy(uploadResult = UploadResult.Uploading) }
        collect(uploadAndSaveAsset(UploadAndSaveAssetRequest(project, file, type))) { result ->
            when (result) {
                is Resource.Success -> {
                    setState { copy(uploadResult = result.data) }
                    // A Resource.Success can still carry an UploadResult that is not Success. That
                    // result goes into state, but only a real UploadResult.Success sends
                    // AssetSaved.
                    if (result.data is UploadResult.Success) {
                        setEffect { AppAssetsContract.Effect.AssetSaved }
                    }
                }

                is Resource.Error -> setState {
                    // The error is wrapped as UploadResult.Failure so that uploadResult always
                    // holds an UploadResult. Unlike saveAsset, the message is kept even when it is
                    // null.
                    copy(
                        uploadResult = UploadResult.Failure(
                            message = result.exception.message,
                            cause = result.exception.cause,
                        )
                    )
                }
            }
        }
    }
}
