/*
 * Turns a download request into a flow of status-bar states. Project settings go into shared
 * AppRunner fields, the asset sync runs until its first emission, and then AppRunner generates and
 * writes the project, reporting progress into the flow.
 */
package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.appbuilder.AppRunner
import io.zaltabex.domain.toolbar.model.DownloadCodeRequest
import io.zaltabex.domain.toolbar.model.SyncAssetsRequest
import io.zaltabex.platform.ui.statusbar.StatusBarUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.channelFlow

class DownloadCodeUseCase(
    private val syncAssetsUseCase: SyncAssetsUseCase,
) {
    operator fun invoke(request: DownloadCodeRequest): Flow<StatusBarUiState> = channelFlow {
        request.project.let {
            // AppRunner's fields are shared state, so they are assigned before downloadCode is
            // called.
            AppRunner.platformHolder = it.platformHolder
            AppRunner.googleMapsAndroidApiKey = it.googleMapsApiKeys.androidApiKey
            AppRunner.googleMapsIosApiKey = it.googleMapsApiKeys.iosApiKey
            AppRunner.googleMapsWebApiKey = it.googleMapsApiKeys.webApiKey
            syncAssetsUseCase(
                request = SyncAssetsRequest(
                    userId = request.userId,
                    projectId = it.id,
                    assetFiles = it.assetFiles
                )
            ).first()
            AppRunner.downloadCode(
                project = it,
                code = it.generateCode(),
                onUpdateStatus = { status -> trySend(status) },
                packageName = it.packageName,
                projectName = it.name,
                copyAssetsInstructions = it.generateCopyInstructions(),
                copyLocalFileInstructions = it.generateCopyLocalFileInstructions(request.userId),
                writeFileInstructions = it.generateWriteFileInstructions(),
                firebaseAppInfo = it.firebaseAppInfoHolder.firebaseAppInfo
            )
        }
    }
}
