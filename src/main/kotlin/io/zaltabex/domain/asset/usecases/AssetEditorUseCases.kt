/*
 * Groups the project-update, upload and delete use cases that an asset editor receives together.
 */
package io.zaltabex.domain.asset.usecases

import io.zaltabex.domain.project.UpdateProjectUseCase

data class AssetEditorUseCases(
    val updateProject: UpdateProjectUseCase,
    val uploadAsset: UploadAssetUseCase,
    val deleteAsset: DeleteAssetUseCase,
)
