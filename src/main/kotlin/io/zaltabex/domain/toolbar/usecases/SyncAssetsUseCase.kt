package io.zaltabex.domain.toolbar.usecases

import io.zaltabex.domain.Resource
import io.zaltabex.domain.resourceFlow
import io.zaltabex.domain.toolbar.model.SyncAssetsRequest
import io.zaltabex.platform.domain.cloud.storage.interfaces.IAssetSyncRepository
import kotlinx.coroutines.flow.Flow

/** Brings the project's stored assets onto this device; emits how many it downloaded, or the error. */
class SyncAssetsUseCase(
    private val repository: IAssetSyncRepository,
) {
    operator fun invoke(request: SyncAssetsRequest): Flow<Resource<Int>> = resourceFlow {
        repository.syncAssets(request.userId, request.projectId, request.assetFiles)
    }
}
