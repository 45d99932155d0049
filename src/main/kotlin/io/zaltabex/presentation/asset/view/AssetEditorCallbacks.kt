/*
 * Bundles the asset editor's four actions: uploading batches of picked files and deleting single
 * stored assets, each for images and for icons.
 */
package io.zaltabex.presentation.asset.view

import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.github.vinceglb.filekit.core.PlatformFile

data class AssetEditorCallbacks(
    val onUploadImageFiles: (List<PlatformFile>) -> Unit,
    val onUploadIconFiles: (List<PlatformFile>) -> Unit,
    val onDeleteImageAsset: (BlobInfoWrapper) -> Unit,
    val onDeleteIconAsset: (BlobInfoWrapper) -> Unit,
)
