/*
 * Builds and starts a preview of a project as a cold flow of status bar states. The steps run in
 * order: set the AppRunner object's platform and Maps keys from the project, then sync the assets,
 * then generate and build the app on the IO dispatcher, then run it on the device and pass along
 * each status it reports.
 */
package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.Resource
import io.zaltabex.domain.toolbar.model.RunPreviewRequest
import io.zaltabex.domain.toolbar.model.SyncAssetsRequest
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * Runs the app generated from the request's project on its device: syncs the project's assets,
 * writes the app, then builds and starts it. Emits each step's status bar state.
 */
class RunPreviewUseCase(
    private val syncAssetsUseCase: SyncAssetsUseCase,
) {
    operator fun invoke(request: RunPreviewRequest): Flow<StatusBarUiState> = channelFlow {
        val project = request.project
        AppRunner.platformHolder = project.platformHolder
        AppRunner.googleMapsAndroidApiKey = project.googleMapsApiKeys.androidApiKey
        AppRunner.googleMapsIosApiKey = project.googleMapsApiKeys.iosApiKey
        AppRunner.googleMapsWebApiKey = project.googleMapsApiKeys.webApiKey
        // Only the first emission is checked. An Error ends the flow after one Failure state; any
        // other value goes on to the build.
        val sync = syncAssetsUseCase(SyncAssetsRequest(request.userId, project.id, project.assetFiles)).first()
        if (sync is Resource.Error) {
            send(StatusBarUiState.Failure("The assets could not be synced: ${sync.exception.message}"))
            return@channelFlow
        }
        // The build runs on Dispatchers.IO. Its result is the directory that runApp receives.
        val projectDir = withContext(Dispatchers.IO) {
            AppRunner.buildApp(
                code = project.generateCode(),
                packageName = project.packageName,
                projectDirectory = project.name,
                copyInstructions = project.generateCopyInstructions(),
                copyLocalFileInstructions = project.generateCopyLocalFileInstructions(request.userId),
                writeFileInstructions = project.generateWriteFileInstructions(),
                firebaseAppInfo = project.firebaseAppInfoHolder.firebaseAppInfo,
            )
        }
        // trySend passes each status without suspending. A status the channel can't take at that
        // moment is dropped rather than waited for.
        AppRunner.runApp(projectDir, request.device, request.localJavaHomePath.path()) { trySend(it) }
    }
}
