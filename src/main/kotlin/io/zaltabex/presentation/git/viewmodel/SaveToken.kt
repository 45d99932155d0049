/*
 * Stores the token under storageKey via saveConfig, waiting for its first emission and discarding
 * the result.
 */
package io.zaltabex.presentation.git.viewmodel

import io.zaltabex.domain.git.model.SaveConfigRequest
import kotlinx.coroutines.flow.first

private suspend fun GitManagerViewModel.saveToken(storageKey: String, token: String) {
    useCases.saveConfig(SaveConfigRequest(key = storageKey, value = token)).first()
}
