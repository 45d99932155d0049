/*
 * Sealed set of upload states: idle, in progress, finished or failed.
 */
package io.zaltabex.domain.mobiledeployment.model

sealed interface UploadState {
    data object Idle : UploadState
    data object Uploading : UploadState
    /**
     * Only Done carries the uploaded file's name.
     */
    data class Done(val fileName: String) : UploadState
    data class Error(val message: String) : UploadState
}
