/*
 * Turns editor events into uploads and deletions of the project's image and icon assets, and keeps
 * per-file progress and results in state. A single file whose normalized name matches an existing
 * asset is parked in pendingOverwrite until it is confirmed or cancelled; any other selection goes
 * straight to startBatchUpload. Every successful upload or removal is followed by saveProject,
 * which sends the same project instance through updateProject.
 */
package io.zaltabex.presentation.asset.viewmodel

import com.sunildhiman90.kmauth.core.KMAuthUser
import io.zaltabex.domain.Resource
import io.zaltabex.domain.asset.model.AssetCollection
import io.zaltabex.domain.asset.model.DeleteAssetRequest
import io.zaltabex.domain.asset.model.UploadAssetRequest
import io.zaltabex.domain.asset.usecases.AssetEditorUseCases
import io.zaltabex.domain.model.project.Project
import io.zaltabex.domain.model.project.asset.RemoveResult
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.domain.project.model.UpdateProjectRequest
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.platform.normalizeAssetFileName
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.Effect
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.Event
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.PendingOverwrite
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.State
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.UploadItemStatus
import io.zaltabex.presentation.asset.viewmodel.AssetEditorContract.UploadProgressItem
import io.zaltabex.presentation.mvi.MviViewModel
import io.github.vinceglb.filekit.core.PlatformFile
import kotlinx.coroutines.flow.first
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.parameter.parametersOf

class AssetEditorViewModel(private val user: KMAuthUser?, private val project: Project) :
    MviViewModel<Event, State, Effect>(), KoinComponent {
    /**
     * Koin resolves this lazily with the user as a parameter, so the use cases are built on first
     * access rather than at construction.
     */
    private val useCases: AssetEditorUseCases by inject { parametersOf(user) }

    override fun createInitialState(): State = State()

    override fun handleEvent(event: Event) {
        when (event) {
            is Event.OnDeleteImageAsset -> deleteAsset(event.blobInfoWrapper, AssetCollection.Images)
            is Event.OnUploadImageFiles -> uploadFiles(event.files, AssetCollection.Images)
            is Event.OnUploadIconFiles -> uploadFiles(event.files, AssetCollection.Icons)
            is Event.OnDeleteIconAsset -> deleteAsset(event.blobInfoWrapper, AssetCollection.Icons)
            Event.OnResetUploadResult -> setState { copy(uploadResult = UploadResult.NotStarted) }
            Event.OnResetRemoveResult -> setState { copy(removeResult = RemoveResult.NotStarted) }
            Event.OnConfirmOverwrite -> confirmOverwrite()
            Event.OnCancelOverwrite -> setState { copy(pendingOverwrite = null) }
            // If a batch is still running, later setItemStatus calls find no item at their index
            // and change nothing.
            Event.OnDismissUploadProgress -> setState { copy(uploadProgressItems = emptyList()) }
        }
    }

    private fun uploadFiles(files: List<PlatformFile>, collection: AssetCollection) {
        // An empty selection is ignored, with no state change and no progress list.
        if (files.isEmpty()) return
        // Only a lone file is checked for a name clash; in a multi-file batch, same-named assets
        // are replaced without asking because startBatchUpload deletes them first.
        if (files.size == 1) {
            val file = files.first()
            val duplicate = existingAssets(collection).firstOrNull { it.fileName == normalizeAssetFileName(file.name) }
            if (duplicate != null) {
                setState { copy(pendingOverwrite = PendingOverwrite(file, duplicate, collection)) }
                return
            }
        }
        startBatchUpload(files, collection)
    }

    private fun confirmOverwrite() {
        // Without a pending file, for instance after a cancel, the confirmation does nothing.
        val pending = currentState.pendingOverwrite ?: return
        setState { copy(pendingOverwrite = null) }
        startBatchUpload(listOf(pending.file), pending.collection)
    }

    private fun startBatchUpload(files: List<PlatformFile>, collection: AssetCollection) {
        // Items are created in the same order as files, so the index from forEachIndexed addresses
        // the matching progress row.
        val progressItems = files.map { UploadProgressItem(fileName = normalizeAssetFileName(it.name)) }
        setState { copy(uploadProgressItems = progressItems) }
        // Files are handled one after another in a single coroutine, and each step waits for the
        // first emission of its flow before moving on.
        launch {
            files.forEachIndexed { index, file ->
                setItemStatus(index, UploadItemStatus.Uploading)
                val existing = existingAssets(collection).firstOrNull { it.fileName == normalizeAssetFileName(file.name) }
                // Remove the asset being overwritten before uploading its replacement
                if (existing != null) {
                    // The delete result is not inspected, so the upload goes ahead even if the
                    // removal failed.
                    useCases.deleteAsset(DeleteAssetRequest(existing, project, user, collection)).first()
                }
                val result = useCases.uploadAsset(UploadAssetRequest(file, project, user, collection)).first()
                when (result) {
                    is Resource.Success -> {
                        val uploadResult = result.data
                        // A returned Failure is a failed upload too, so only a Success item is shown as done.
                        setItemStatus(
                            index,
                            if (uploadResult is UploadResult.Success) UploadItemStatus.Success
                            else UploadItemStatus.Failure((uploadResult as? UploadResult.Failure)?.message),
                        )
                        // The project is saved after each successful file, so a batch of three
                        // successes sends three updates.
                        if (result.data is UploadResult.Success) saveProject()
                    }
                    is Resource.Error -> setItemStatus(
                        index,
                        UploadItemStatus.Failure(result.exception.message),
                    )
                }
            }
        }
    }

    /**
     * Only the item at the given index is replaced; an index outside the list leaves it unchanged.
     */
    private fun setItemStatus(index: Int, status: UploadItemStatus) {
        setState {
            copy(uploadProgressItems = uploadProgressItems.mapIndexed { i, item ->
                if (i == index) item.copy(status = status) else item
            })
        }
    }

    /**
     * Reads the asset lists from the project given at construction, so name clashes are judged
     * against whatever that object currently holds.
     */
    private fun existingAssets(collection: AssetCollection): List<BlobInfoWrapper> = when (collection) {
        AssetCollection.Images -> project.assetHolder.images
        AssetCollection.Icons -> project.assetHolder.icons
    }

    private fun deleteAsset(blobInfoWrapper: BlobInfoWrapper, collection: AssetCollection) {
        // Removing is set before the request so the blob being deleted can be marked while the
        // call runs.
        setState { copy(removeResult = RemoveResult.Removing(blobInfoWrapper)) }
        collect(useCases.deleteAsset(DeleteAssetRequest(blobInfoWrapper, project, user, collection))) { result ->
            when (result) {
                is Resource.Error -> setState {
                    // A thrown error becomes a Failure that carries both the message and the
                    // cause.
                    copy(removeResult = RemoveResult.Failure(result.exception.message, result.exception.cause))
                }
                is Resource.Success -> {
                    // The use case's own RemoveResult is stored as it is, failures included, but
                    // only a Success leads to a save.
                    setState { copy(removeResult = result.data) }
                    if (result.data is RemoveResult.Success) {
                        saveProject()
                    }
                }
            }
        }
    }

    private fun saveProject() {
        collect(
            useCases.updateProject(
                UpdateProjectRequest(
                    project = project,
                    source = "Assets"
                )
            )
        ) { result ->
            if (result is Resource.Error) {
                // Only errors reach state; a successful update leaves state unchanged.
                setState { copy(exception = result.exception) }
            }
        }
    }
}
