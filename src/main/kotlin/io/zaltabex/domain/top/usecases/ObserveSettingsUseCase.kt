/*
 * Exposes the stored settings as a flow taken directly from the settings repository.
 */
package io.zaltabex.domain.top.usecases

import io.zaltabex.data.settings.repository.SettingsRepositoryImpl
import io.zaltabex.domain.model.settings.ComposeBuilderSettings
import kotlinx.coroutines.flow.Flow

class ObserveSettingsUseCase(
    private val repository: SettingsRepositoryImpl
) {
    /**
     * Returns the repository flow unchanged, leaving collection to the caller.
     */
    operator fun invoke(): Flow<ComposeBuilderSettings> = repository.getSettings()
}
