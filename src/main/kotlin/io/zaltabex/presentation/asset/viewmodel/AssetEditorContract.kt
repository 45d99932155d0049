/*
 * Defines the MVI contract for the asset editor, covering image and icon assets: the Event types
 * the UI sends and the single immutable State it renders. An upload whose file name matches an
 * existing asset is held in State as a PendingOverwrite until the user confirms or cancels it.
 * Each selected file is tracked in uploadProgressItems with its own UploadItemStatus.
 */
package io.zaltabex.presentation.asset.viewmodel

import io.zaltabex.domain.asset.model.AssetCollection
import io.zaltabex.domain.model.project.asset.RemoveResult
import io.zaltabex.domain.model.project.asset.UploadResult
import io.zaltabex.platform.cloud.storage.BlobInfoWrapper
import io.zaltabex.presentation.mvi.BaseState
import io.zaltabex.presentation.mvi.UIEffect
import io.zaltabex.presentation.mvi.UIEvent
import io.github.vinceglb.filekit.core.PlatformFile

interface AssetEditorContract {
    sealed interface UploadItemStatus {
        data object Pending : UploadItemStatus

        data object Uploading : UploadItemStatus

        data object Success : UploadItemStatus

        /**
         * message is nullable, so a failure can be recorded with no text to show.
         */
        data class Failure(val message: String?) : UploadItemStatus
    }

    /**
     * status defaults to Pending, so a new entry needs only the file name.
     */
    data class UploadProgressItem(
        val fileName: String,
        val status: UploadItemStatus = UploadItemStatus.Pending
    )

    /**
     * 同名のアセットが既に存在する場合に上書き確認ダイアログで保持する情報。
     * @param file アップロード対象の新しいファイル。
     * @param existingBlob 上書き対象の既存アセット情報。
     * @param collection ファイルの種別。
     */
    data class PendingOverwrite(
        val file: PlatformFile,
        val existingBlob: BlobInfoWrapper,
        val collection: AssetCollection
    )

    /**
     * Every field has a default, so State() is the idle start: not loading, no exception, both
     * results NotStarted, no pending overwrite and an empty progress list.
     */
    data class State(
        override val isLoading: Boolean = false,
        override val exception: Exception? = null,
        val uploadResult: UploadResult = UploadResult.NotStarted,
        val removeResult: RemoveResult = RemoveResult.NotStarted,
        val pendingOverwrite: PendingOverwrite? = null,
        val uploadProgressItems: List<UploadProgressItem> = emptyList()
    ) : BaseState

    sealed interface Event : UIEvent {
        /**
         * Deletion events carry an existing blob, while upload events carry picked files.
         */
        data class OnDeleteImageAsset(val blobInfoWrapper: BlobInfoWrapper) : Event

        data class OnDeleteIconAsset(val blobInfoWrapper: BlobInfoWrapper) : Event

        /**
         * 選択されたファイルをIMAGEコレクションへアップロードする。
         * 同名ファイルが存在する場合は、まず上書き確認のためPendingOverwriteを設定する。
         */
        data class OnUploadImageFiles(val files: List<PlatformFile>) : Event

        /**
         * 選択されたファイルをICONコレクションへアップロードする。
         * 同名ファイルが存在する場合は、まず上書き確認のためPendingOverwriteを設定する。
         */
        data class OnUploadIconFiles(val files: List<PlatformFile>) : Event

        data object OnResetUploadResult : Event

        data object OnResetRemoveResult : Event

        /**
         * 上書き確認ダイアログでOKが押されたときにstateに保持したファイルを実際にアップロードする。
         */
        data object OnConfirmOverwrite : Event

        /**
         * 上書き確認ダイアログでCANCELが押されたときにPendingOverwriteをクリアする。
         */
        data object OnCancelOverwrite : Event

        data object OnDismissUploadProgress : Event
    }

    interface Effect : UIEffect
}
