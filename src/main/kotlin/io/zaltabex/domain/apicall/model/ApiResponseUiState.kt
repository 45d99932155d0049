/*
 * UI states of one API call: not yet started, loading, JSON success, or error.
 */
package io.zaltabex.domain.apicall.model

import kotlinx.serialization.json.JsonElement

sealed class ApiResponseUiState {

    data object NotStarted : ApiResponseUiState()

    data object Loading : ApiResponseUiState()

    data class Success(
        val data: JsonElement,
    ) : ApiResponseUiState()

    /**
     * The throwable is nullable, so consumers must handle errors without a cause.
     */
    data class Error(
        val throwable: Throwable?,
    ) : ApiResponseUiState()

}
